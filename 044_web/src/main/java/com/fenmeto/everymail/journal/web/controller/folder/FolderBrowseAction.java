/*
 * Lists folders on the host's file system for a browsing page. With no "p" parameter it lists the
 * file-system roots; otherwise it lists the subfolders of the given path, filtered by the inner
 * FolderFilter. Each entry becomes a FileFolder with a URL-encoded path for links. The parent
 * path, current path, root flag and local host name go to the view as request attributes.
 */
package com.fenmeto.everymail.journal.web.controller.folder;

import com.fenmeto.everymail.journal.web.bean.FileFolder;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;

import java.io.File;
import java.io.FileFilter;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class FolderBrowseAction extends AuthenticatedAction {

	@Override
	public ActionForward executeSecure(final Session session,
			final Admin admin, final ActionMapping mapping,
			final ActionForm form, final HttpServletRequest request,
			final HttpServletResponse response) throws Throwable {

		String path = request.getParameter("p");
		String hidden = request.getParameter("h");

		File[] folders = null;
		File parent = null;
		boolean root = false;

		// An absent or empty "h" means false; otherwise Boolean.parseBoolean accepts only "true"
		// in any case, so "yes" or "1" still hide hidden folders.
		boolean bHidden = isEmpty(hidden) ? false : Boolean
				.parseBoolean(hidden);

		if (isEmpty(path)) {
			folders = File.listRoots();
			root = true;
		} else {

			File folder = new File(path);
			parent = folder.getParentFile();

			FolderFilter filter = new FolderFilter(bHidden);
			// listFiles returns null when the path is not a readable directory, which leaves
			// folders null and skips the list attribute below.
			folders = folder.listFiles(filter);

			root = false;

		}

		if (folders != null) {
			List<FileFolder> fileFolders = new Vector<FileFolder>(folders.length);
			FileFolder folder = null;

			for (int i = 0; i < folders.length; i++) {
				folder = new FileFolder();
				// Encoding makes the path usable as a query value: C:\ becomes C%3A%5C and /a b
				// becomes %2Fa+b.
				folder.setPath(URLEncoder.encode(folders[i].getAbsolutePath(),
						"UTF-8"));

				// if listing roots, use absolute path as name of root folder
				// like C:\ for Windows

				folder
						.setName(root ? folders[i].getAbsolutePath() : folders[i]
								.getName());
				folder.setRoot(root);
				fileFolders.add(folder);
			}

			request.setAttribute("fenmeto.filefolder.list",
					fileFolders);
		}

		// Parent is null when roots are listed and for a path with no parent such as C:\, so the
		// view then gets no parent attribute.
		if (parent != null) {
			request.setAttribute("fenmeto.filefolder.parent",
					parent.getAbsolutePath());
		}

		request.setAttribute("fenmeto.filefolder", path);
		request.setAttribute("fenmeto.filefolder.root", root);

		// The host name is the only attribute that may be missing on success; any lookup failure
		// is swallowed so the page still renders.
		try {
			request.setAttribute("fenmeto.filefolder.root.name",
					InetAddress.getLocalHost().getHostName());
		} catch (Exception e) {
			// host name is optional; leave the attribute unset
		}

		return mapping.findForward("fenmeto.forward.success");
	}

	private class FolderFilter implements FileFilter {

		private boolean hidden;

		public FolderFilter(final boolean hidden) {
			this.hidden = hidden;
		}

		@Override
		public boolean accept(final File pathname) {
			// Accepts directories only, and a hidden directory passes only when the filter was
			// built with hidden set to true.
			if (pathname.isDirectory()
					&& (this.hidden || (!pathname.isHidden()))) {
				return true;
			}

			return false;
		}

	}

}
