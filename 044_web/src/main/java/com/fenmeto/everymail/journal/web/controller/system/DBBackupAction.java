/*
 * Backs up the database into the directory named by the path request parameter, creating the
 * directory first if needed, and tags the backup with the current version.
 */
package com.fenmeto.everymail.journal.web.controller.system;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.NoSessionAction;
import com.fenmeto.everymail.journal.web.model.DerbyService;
import com.fenmeto.everymail.journal.web.model.VersionService;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 
 * Backs up the database to the given path regardless of login state
 * 
 * 
 */
public class DBBackupAction extends NoSessionAction {

	@Override
	public ActionForward executeSecure(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable {

		String path = request.getParameter("path");

		// An empty path returns the fail forward without touching the file system.
		if (!isEmpty(path)) {

			File file = new File(path);

			if (!file.exists()) {

				// Missing directories, parents included, are created before backupAndSave writes
				// into them.
				file.mkdirs();

			}

			DerbyService service = ServiceLocator.locate(DerbyService.class);

			VersionService versionService = ServiceLocator.locate(VersionService.class);

			// Unlike in ExecuteSQLAction, getCurrentVersion is called without a Hibernate session,
			// since this action has none.
			service.backupAndSave(file, versionService.getCurrentVersion());

			return mapping.findForward("fenmeto.forward.success");

		}

		return mapping.findForward("fenmeto.forward.fail");

	}

}
