/*
 * Restores a backup through BackupService, with merging optional. When the file parameter is
 * given, it names a file inside the backup directory and overrides path; otherwise path is used as
 * given. The reply is ACK on success, or a message when no file is given or found.
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.model.BackupService;
import com.fenmeto.everymail.journal.web.util.WebUtils;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class RestoreAjaxAction extends AuthenticatedAjaxAction {
	public RestoreAjaxAction() {
		
	}

	public String handleAjax(Session session,Admin currentUser,ActionMapping mapping,ActionForm formx,HttpServletRequest request,HttpServletResponse response) throws Throwable {
		String file = request.getParameter("file");
		String path = request.getParameter("path");
		String merge = request.getParameter("merge");
		boolean bMerge = false;
		// A missing merge parameter means no merge; any text other than true, in any case, also
		// gives false.
		if(!isEmpty(merge)) {
			bMerge = Boolean.parseBoolean(merge);
		}

		if(!isEmpty(file)) {
			File backupDir = new File(WebUtils.getBackupPath(),"");
			File candidate = new File(WebUtils.getBackupPath(),file);
			// Rejects names that resolve outside the backup directory, such as ../other.zip.
			if(!isInside(backupDir,candidate)) {
				return new StringBuilder("Could not locate backup file [").append(file).append("]").toString();
			}
			// From here on, the checked file and a raw path follow the same existence check.
			path = candidate.getPath();
		}

		if(!isEmpty(path)) {
			File backup = new File(path);
			if(backup.exists()) {
				BackupService service = ServiceLocator.locate(BackupService.class);
				service.restore(backup,bMerge);
				return "ACK";
			}

			return new StringBuilder("Could not locate backup file [").append(file).append("]").toString();
		}

		return "No backup file specified";
	}

	/**
	 * Compares canonical paths, so .. segments and symbolic links are resolved first. The added
	 * separator stops /data/backup2 from counting as inside /data/backup. The base directory
	 * itself does not count as inside.
	 */
	private static boolean isInside(File base,File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.startsWith(prefix);
	}
}
