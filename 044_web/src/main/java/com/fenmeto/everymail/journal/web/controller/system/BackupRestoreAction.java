/*
 * Prepares the backup page by listing the files in the backup folder, passing the folder path, and
 * telling the view whether synchronizers are running or idle.
 */
package com.fenmeto.everymail.journal.web.controller.system;

import com.fenmeto.everymail.journal.web.bean.FileBean;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.model.Synchronizers;
import com.fenmeto.everymail.journal.web.util.WebUtils;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * 
 * Manages the backup page
 * 
 * 
 */
public class BackupRestoreAction extends AuthenticatedAction {

	@Override
	public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable {

		String path = WebUtils.getBackupPath();

		File logs = new File(path);

		// If the folder is missing, is not a directory, or isEmpty reports no entries, the list
		// attribute is never set, so the view must handle it being absent.
		if (logs.exists() && logs.isDirectory()) {

			File files[] = logs.listFiles();

			if (!isEmpty(files)) {

				request.setAttribute("fenmeto.backup.list", FileBean.getBeans(files));

			}

		}

		// The path is set in every case, so the page can show where backups are kept even when
		// none exist.
		request.setAttribute("fenmeto.backup.path", path);

		request.setAttribute("fenmeto.synchronizers.running", Synchronizers.getInstance().areRunningOrIdle());

		return mapping.findForward("fenmeto.forward.success");

	}

}
