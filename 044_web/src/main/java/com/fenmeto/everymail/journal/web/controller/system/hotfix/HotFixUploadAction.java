/*
 * Accepts an uploaded hotfix file: it checks that the form has a file whose name ends in .fix,
 * copies the upload stream into the upload update directory, then closes both streams and destroys
 * the upload. A missing file or wrong suffix forwards to fail; every other outcome forwards to
 * success, including a form that is not a HotFixUploadForm.
 */
package com.fenmeto.everymail.journal.web.controller.system.hotfix;

import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.form.HotFixUploadForm;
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

public class HotFixUploadAction extends AuthenticatedAction {

	public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) throws Throwable {
		
		if (form instanceof HotFixUploadForm) {
			HotFixUploadForm bForm = (HotFixUploadForm) form;
			
			File path = new File(WebUtils.getUploadUpdatePath());
			
			FileOutputStream fout = null;
			File saved = null;
			
			FormFile item = bForm.getFile();
			// Returning before the try means no stream was opened and there is nothing to destroy.
			if (item == null) {
				return mapping.findForward("fenmeto.forward.fail");
			}
			
			try {
				// The check is a case-sensitive suffix match: "patch.fix" passes, while
				// "patch.FIX" and "patch.fix.zip" fail. This return sits inside the try, so the
				// upload is still destroyed.
				if (!item.getFileName().endsWith(".fix")) {
					return mapping.findForward("fenmeto.forward.fail");
				}
				
				InputStream in = null;
				try {
					in = item.getInputStream();
					if (in != null) {
							//write out the file, keeping only the name part of the upload
							saved = new File(path.getAbsolutePath(), new File(item.getFileName()).getName());
							// saved keeps only the last element of the client file name, so
							// "x/y/a.fix" is written as a.fix in the upload directory;
							// FileOutputStream replaces any file of that name already there.
							fout = new FileOutputStream(saved);
							
							//use the pipe stream
							StreamPipe.pipe(in, fout);
					}
					else {
						// A null stream becomes a FileNotFoundException carrying the file name,
						// which leaves the method after both finally blocks run.
						throw new FileNotFoundException(item.getFileName());
					}
				}
				finally {
					// The input is closed in this inner finally, before the outer one closes the
					// output.
					if (in != null) {
						in.close();
					}
				}
			}
			finally {
				if (fout != null) {
					fout.close();
				}
				// The upload is destroyed on every path past the null check, whether the copy
				// worked or threw.
				item.destroy();
			}
		}
		
		return mapping.findForward("fenmeto.forward.success");
		
	}

}
