/*
 * Saves changes to the admin password and the service port inside the transaction that
 * TransactionAction provides, then writes the settings back. When the registered process reports
 * win32, it also recreates the launch file.
 */
package com.fenmeto.everymail.journal.web.controller.system;

import com.fenmeto.everymail.journal.config.ApplicationProperties;
import com.fenmeto.everymail.journal.config.ServiceSettings;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.service.ProcessHandle;
import com.fenmeto.everymail.journal.web.controller.TransactionAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.form.AdminForm;
import com.fenmeto.everymail.journal.web.model.GlobalService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * 
 * Saves the admin password and service port
 * 
 * 
 */
public class AdminSaveAction extends TransactionAction {

	@Override
	public ActionForward executeACID(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

		if (form instanceof AdminForm) {

			AdminForm aForm = (AdminForm) form;

			ServiceSettings settings = ApplicationProperties.getInstance().getSettings();

			// A password change is tried only when the current-password field is filled. The MD5
			// hex of that entry must equal the stored value, and the new and confirmation fields
			// must be equal and non-empty.
			if (!isEmpty(aForm.getPassword())) {

				boolean passOk = false;

				String hashed = DigestUtils.md5Hex(aForm.getPassword());

				String current = settings.getAdminPass();

				if (current != null && hashed.equals(current)) {

					String newPass = aForm.getNewPassword();

					String confPass = aForm.getConfirmPassword();

					if (newPass != null && confPass != null && newPass.equals(confPass) && !isEmpty(newPass)) {

						passOk = true;

						settings.setAdminPass(DigestUtils.md5Hex(newPass));

					}

				}

				// Any failed check returns the fail forward before anything is saved, so a port
				// change sent in the same submit is dropped too.
				if (!passOk) {

					return mapping.findForward("fenmeto.forward.fail");

				}

			}

			// The port is copied only when given; otherwise the stored port stays.
			if (!isEmpty(aForm.getTomcatPort())) {

				settings.setServicePort(aForm.getTomcatPort());

			}

			// The settings are saved on every path that gets this far, even when only the port
			// changed or nothing changed.
			ApplicationProperties.getInstance().save(settings);

			// getProcess is null-checked before win32 is called, and the launch file is recreated
			// only after the save above.
			if (ProcessHandle.getInstance().getProcess() != null && ProcessHandle.getInstance().getProcess().win32()) {

				GlobalService aService = ServiceLocator.locate(GlobalService.class);

				aService.createWin32LaunchFile();

			}

		}

		return mapping.findForward("fenmeto.forward.success");

	}

}
