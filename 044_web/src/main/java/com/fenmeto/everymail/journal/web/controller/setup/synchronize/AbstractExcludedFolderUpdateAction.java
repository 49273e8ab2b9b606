/*
 * Base class for actions that replace the stored excluded folders in one transaction. A subclass
 * supplies the candidate folders through getFolders and may override isAll. executeACID passes the
 * candidates to handleSave, which empties the settings' list, bulk-deletes existing rows, then
 * saves one ExcludedFolder per distinct non-empty bean and attaches the result to the global
 * settings. The saved list goes to the view under fenmeto.folder.list, and the ExcludedFolderCache
 * is flushed whether or not the update succeeds.
 */
package com.fenmeto.everymail.journal.web.controller.setup.synchronize;

import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.bean.ExcludedFolderBean;
import com.fenmeto.everymail.journal.web.cache.ExcludedFolderCache;
import com.fenmeto.everymail.journal.web.controller.TransactionAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.ExcludedFolder;
import com.fenmeto.everymail.journal.web.domain.GlobalSettings;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.FolderService;
import com.fenmeto.everymail.journal.web.model.GlobalService;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public abstract class AbstractExcludedFolderUpdateAction extends TransactionAction {

	@Override
	public ActionForward executeACID(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			ExcludedFolderBean[] folders = getFolders(session, admin, mapping, form, request, response);
			// handleSave returns null when getFolders yields no beans, and that null is what the
			// settings and the request attribute receive below.
			List<ExcludedFolder> newFolders = handleSave(session, folders);
            // The global settings are loaded again here and given the same list that handleSave
            // attached.
            GlobalService globalService = ServiceLocator.locate(GlobalService.class);
            GlobalSettings settings = globalService.loadGlobalSettings(session);
            settings.setExcludedFolders(newFolders);
	        request.setAttribute("fenmeto.folder.list", newFolders);			
			return mapping.findForward("fenmeto.forward.success");
		} finally {
		    // The flush runs in finally, so it happens even when getFolders, handleSave or loading
		    // the settings throws.
		    ExcludedFolderCache.getInstance().flush();
		}
	}

	/**
	 * Returns the candidate folders; entries may be null or duplicated, since handleSave drops
	 * both.
	 */
	public abstract ExcludedFolderBean[] getFolders(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response);
	
	public List<ExcludedFolder> handleSave(Session session, ExcludedFolderBean[] folders) throws ServiceException {
	    List<ExcludedFolder> newFolders = null;
		GlobalService globalService = ServiceLocator.locate(GlobalService.class);
		GlobalSettings settings = globalService.loadGlobalSettings(session);
		// The in-memory list is cleared before the rows are bulk-deleted, so the settings object
		// holds no entries for rows that are gone.
		if(settings.getExcludedFolders() != null) {
		    settings.getExcludedFolders().clear();
		}
		
		FolderService folderService = ServiceLocator.locate(FolderService.class);
		// isAll picks the delete: the one-argument overload when it is true, otherwise the
		// overload called with false.
		if(isAll()) {
		    folderService.bulkDeleteExcludedFolders(session);
		} else {
		    folderService.bulkDeleteExcludedFolders(session, false);
		}
        if(!isEmpty(folders)) {
            ExcludedFolder folder = null;
            // The LinkedHashSet drops repeated beans under their equals and hashCode and keeps
            // first-seen order, e.g. A, B, A becomes A, B.
            Set<ExcludedFolderBean> unique = new LinkedHashSet<ExcludedFolderBean>();
			for(int i = 0; i < folders.length; i++) {
				unique.add(folders[i]);
			}
			// The capacity is folders.length, an upper bound, since duplicates and empty beans
			// only shrink the list.
			newFolders = new Vector<ExcludedFolder>(folders.length);
			for(ExcludedFolderBean f : unique) {
				if(!isEmpty(f)) {
					folder = new ExcludedFolder();
					folder.setGlobalSettings(settings);				
					folder.setName(f.getPath());
					folder.setPublicFolderExclusion(f.isPublicFolderExclusion());
					// Each folder is saved on its own, and the id that DBService.save returns is
					// stored back on the object before it joins the list.
					folder.setId(DBService.save(session, folder));
					newFolders.add(folder);
				}
			}
			settings.setExcludedFolders(newFolders);
        }
		return newFolders;
	}
	
	/**
	 * Indicates whether the update action should result in removing all 
	 * existing custom excluded folders.
	 * 
	 * @return <code>true</code> to remove custom folders. 
	 */
	protected boolean isAll() {
	    return true;
    }
}
