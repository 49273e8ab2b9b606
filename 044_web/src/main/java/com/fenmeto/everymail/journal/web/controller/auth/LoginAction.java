/*
 * Logs the administrator in by comparing the MD5 hex digest of the submitted password with the
 * admin password held in the application settings. On a match, any existing HTTP session is
 * discarded and a new one stores the Admin object loaded from the database under fenmeto.admin. An
 * empty username or password, a wrong password or a missing Admin record all forward to fail. A
 * form that is not a LoginForm forwards home.
 */
package com.fenmeto.everymail.journal.web.controller.auth;

import com.fenmeto.everymail.journal.config.ApplicationProperties;
import com.fenmeto.everymail.journal.config.ServiceSettings;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.BaseAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.form.LoginForm;
import com.fenmeto.everymail.journal.web.model.AdminService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * This action is performed to login
 */
public class LoginAction extends BaseAction {

	/**
	 * handle the request
	 * @see com.fenmeto.everymail.journal.web.controller.BaseAction#execute(org.hibernate.Session, org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public ActionForward execute(Session sess, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable {
		if (form instanceof LoginForm) {
			LoginForm lForm = (LoginForm) form;
			AdminService loginService = ServiceLocator.locate(AdminService.class);
			if (!isEmpty(lForm.getUsername()) && !isEmpty(lForm.getPassword())) {
				// md5Hex returns lowercase hex, so the stored setting must also be lowercase hex
				// for equals to match.
				String hashed = DigestUtils.md5Hex(lForm.getPassword());
				ServiceSettings settings = ApplicationProperties.getInstance().getSettings();
				Admin admin = loginService.loadAdmin(sess);
				if (admin != null) {
					// The password is checked against the settings, not against the Admin record;
					// the record only has to exist.
					if (hashed.equals(settings.getAdminPass())) {
						// The old session is invalidated before a new one is created, so the
						// logged-in admin gets a fresh session id instead of the one used before
						// login.
						if (request.getSession(false) != null) {
							request.getSession(false).invalidate();
						}
						request.getSession(true).setAttribute("fenmeto.admin", admin);
						logger.info("Successful admin login from ip [" + request.getRemoteAddr() + "]");
						return mapping.findForward("fenmeto.forward.success");
					} else {
						// Failed attempts log only the remote address, never the username or
						// password.
						logger.warn("Invalid admin password from ip [" + request.getRemoteAddr() + "]");
					}
				} else {
					logger.warn("Admin object not found!");
				}
			}
			return mapping.findForward("fenmeto.forward.fail");
		}
		return mapping.findForward("fenmeto.forward.home");
	}
}
