/*
 * Loads the excluded folders for the edit view, split by the type flag given to
 * listExclusionsByType: false gives the folder list and true gives the public folder list. Both
 * lists are put in request attributes before the action forwards to success, and nothing is
 * written.
 */
package com.fenmeto.everymail.journal.web.controller.setup.synchronize;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.ExcludedFolder;
import com.fenmeto.everymail.journal.web.model.FolderService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class ExcludedFolderEditAction extends AuthenticatedAction {

	@Override
	public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable {
	    FolderService folderService = ServiceLocator.locate(FolderService.class);
        List<ExcludedFolder> folders = folderService.listExclusionsByType(session, false);
        List<ExcludedFolder> publicfolders = folderService.listExclusionsByType(session, true);
        // fenmeto.folder.list is the same attribute name the update actions use for their saved
        // list.
        request.setAttribute("fenmeto.folder.list", folders);
        request.setAttribute("fenmeto.public.folder.list", publicfolders);        
        return mapping.findForward("fenmeto.forward.success");					
	}
}
