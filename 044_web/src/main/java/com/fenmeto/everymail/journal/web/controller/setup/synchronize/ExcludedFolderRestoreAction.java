/*
 * Restores the default exclusions by running ExcludedFolder.DEFAULT_EXCLUSIONS through the replace
 * logic of AbstractExcludedFolderUpdateAction.
 */
package com.fenmeto.everymail.journal.web.controller.setup.synchronize;

import com.fenmeto.everymail.journal.web.bean.ExcludedFolderBean;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.ExcludedFolder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class ExcludedFolderRestoreAction extends AbstractExcludedFolderUpdateAction {

    /**
     * {@inheritDoc}
     */
    @Override
    public ExcludedFolderBean[] getFolders(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        // The shared constant array is returned on each call, and handleSave only reads its
        // entries.
        return ExcludedFolder.DEFAULT_EXCLUSIONS;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isAll() {
        // False makes handleSave call the bulkDeleteExcludedFolders overload with false instead of
        // the one-argument form.
        return false;
    }
}
