/*
 * Streams a file from the backup folder to the response as an attachment, named by the file
 * request parameter. It returns null so Struts does no forward, since the response body has
 * already been written.
 */
package com.fenmeto.everymail.journal.web.controller.system;

import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.util.WebUtils;
import com.fenmeto.io.StreamPipe;

import java.io.File;
import java.io.FileInputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * 
 * Downloads a backup file
 * 
 * 
 */
public class BackupDownloadAction extends AuthenticatedAction {

	@Override
	public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable {

		String file = request.getParameter("file");

		if (!isEmpty(file)) {

			// only the name part is used so the file stays inside the backup folder
			File backup = new File(WebUtils.getBackupPath(), new File(file).getName());

			FileInputStream fin = null;

			// When the parameter is empty or the file does not exist, nothing is written, and the
			// null return leaves an empty response.
			if (backup.exists()) {

				try {

					fin = new FileInputStream(backup);

					// The header is set before piping, since headers cannot change once output is
					// committed.
					response.setHeader("Content-Disposition", "attachment;filename=\"" + backup.getName() + "\"");

					StreamPipe.pipe(fin, response.getOutputStream());

				} finally {

					// The file stream is closed even if piping fails; the response stream is left
					// to the container.
					if (fin != null) {

						fin.close();

					}

				}

			}

		}

		return null;

	}

}
