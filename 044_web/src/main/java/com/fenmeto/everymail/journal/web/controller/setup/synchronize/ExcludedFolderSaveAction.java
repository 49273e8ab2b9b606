/*
 * Adds one excluded folder from the path request parameter, unless a folder with the same cleaned
 * name already exists. The path is normalized with WebUtils.cleanFolderPath and looked up by name.
 * Only when the lookup finds nothing is a new ExcludedFolder saved and tied to the global
 * settings. After any attempt with a non-empty path, the excluded-folder cache is flushed, even if
 * the attempt throws.
 */
package com.fenmeto.everymail.journal.web.controller.setup.synchronize;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.cache.ExcludedFolderCache;
import com.fenmeto.everymail.journal.web.controller.TransactionAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.ExcludedFolder;
import com.fenmeto.everymail.journal.web.domain.GlobalSettings;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.FolderService;
import com.fenmeto.everymail.journal.web.model.GlobalService;
import com.fenmeto.everymail.journal.web.util.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class ExcludedFolderSaveAction extends TransactionAction {

	@Override
	public ActionForward executeACID(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {		
        String path = request.getParameter("path");
        // An empty or missing path skips both the database and the cache flush, and the action
        // still forwards to success.
        if(!isEmpty(path)) {
            try {
                GlobalService globalService = ServiceLocator.locate(GlobalService.class);
                GlobalSettings settings = globalService.loadGlobalSettings(session);
                
                ExcludedFolder folder = null;
                FolderService folderService = ServiceLocator.locate(FolderService.class);
                // The lookup and a new row both use the path after
                // cleanFolderPath.
                folder = folderService.loadByName(session, WebUtils.cleanFolderPath(path));
                
                // A folder that already exists under that name is left unchanged, so posting the
                // same path twice adds no second row.
                if(folder == null) {
                    folder = new ExcludedFolder();
                    folder.setGlobalSettings(settings);                
                    folder.setName(WebUtils.cleanFolderPath(path));
                    // The id returned by DBService.save is stored back on the new folder.
                    folder.setId(DBService.save(session, folder));
                }
            } finally {
                // This flush also runs when loading the settings, the lookup or the save throws.
                ExcludedFolderCache.getInstance().flush();
            }
        }
        return mapping.findForward("fenmeto.forward.success");
	}
}
