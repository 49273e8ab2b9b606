/*
 * Deletes the one excluded folder named by the id request parameter, then forwards to success. A
 * missing or empty id, or an id with no matching row, changes nothing.
 */
package com.fenmeto.everymail.journal.web.controller.setup.synchronize;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.cache.ExcludedFolderCache;
import com.fenmeto.everymail.journal.web.controller.TransactionAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.ExcludedFolder;
import com.fenmeto.everymail.journal.web.model.FolderService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class ExcludedFolderDeleteAction extends TransactionAction {

	@Override
	public ActionForward executeACID(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String strId = request.getParameter("id");
        Integer id;
        if(!isEmpty(strId)) {
            // Integer.parseInt throws NumberFormatException for a non-numeric id such as abc, and
            // that exception leaves executeACID.
            id = Integer.parseInt(strId);
            FolderService folderService = ServiceLocator.locate(FolderService.class);
            ExcludedFolder folder = folderService.load(session, id, ExcludedFolder.class);
            if(folder != null) {
                session.delete(folder);
                // The cache is flushed only when a row was actually deleted.
                ExcludedFolderCache.getInstance().flush();
            }
        }
		return mapping.findForward("fenmeto.forward.success");
	}

}
