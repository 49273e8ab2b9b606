/*
 * Stores a file uploaded through BackupUploadForm in the backup folder under its own file name and
 * tells the view the stored name. The upload's input stream is piped into a new FileOutputStream,
 * which replaces any file of the same name.
 */
package com.fenmeto.everymail.journal.web.controller.system;

import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.form.BackupUploadForm;
import com.fenmeto.everymail.journal.web.util.WebUtils;
import com.fenmeto.io.StreamPipe;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;
import org.hibernate.Session;

/**
 * 
 * Uploads a backup file
 * 
 * 
 */
public class BackupUploadAction extends AuthenticatedAction {

	@Override
	public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable {

		if (form instanceof BackupUploadForm) {

			BackupUploadForm bForm = (BackupUploadForm) form;

			File path = new File(WebUtils.getBackupPath());

			FileOutputStream fout = null;

			File saved = null;

			FormFile item = bForm.getFile();

			// With no file in the form nothing is stored, and the page forwards to success without
			// a file attribute.
			if (item != null) {

				InputStream in = null;

				try {

					in = item.getInputStream();

					if (in != null) {

						// only the name part is used so the file stays inside the backup folder
						saved = new File(path.getAbsolutePath(), new File(item.getFileName()).getName());

						fout = new FileOutputStream(saved);

						StreamPipe.pipe(in, fout);

						// Only the bare name goes to the view, not the full path on the server.
						request.setAttribute("fenmeto.backup.file", saved.getName());

					} else {

						// A null input stream is raised as FileNotFoundException with the client's
						// file name, after the finally block below has run.
						throw new FileNotFoundException(item.getFileName());

					}

				} finally {

					// Both streams are closed and destroy releases the upload's temporary data on
					// every path, including failures.
					if (fout != null) {

						fout.close();

					}

					if (in != null) {

						in.close();

					}

					item.destroy();

				}

			}

		}

		return mapping.findForward("fenmeto.forward.success");

	}

}
