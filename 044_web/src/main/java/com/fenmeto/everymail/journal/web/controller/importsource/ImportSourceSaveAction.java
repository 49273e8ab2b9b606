/*
 * Saves an import source from the submitted form inside TransactionAction's executeACID. A blank
 * id means a new source: it is first checked against existing folder paths and, if new, gets a
 * creation date; otherwise the existing source is loaded by id. The form's settings are then
 * copied onto the entity, the owner mailbox is linked or cleared, and DBService.save persists it
 * with the same session. A duplicate folder path returns the duplicate forward; every other path
 * ends with the success forward.
 */
package com.fenmeto.everymail.journal.web.controller.importsource;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.TransactionAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.ImportSource;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.form.ImportSourceForm;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.ImportService;
import com.fenmeto.util.FileUtility;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class ImportSourceSaveAction extends TransactionAction
{

    public ImportSourceSaveAction()
    {
    }

    /* (non-Javadoc)
     * @see com.fenmeto.everymail.journal.web.controller.TransactionAction#executeACID(org.hibernate.Session, com.fenmeto.everymail.journal.web.domain.Admin, org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    public ActionForward executeACID(Session session, Admin loggedInUser, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        if (form instanceof ImportSourceForm)
        {
            ImportSourceForm aForm = (ImportSourceForm)form;
            ImportService service = ServiceLocator.locate(ImportService.class);
            ImportSource dAuth = null;
            // isEmpty decides between creating and editing, so a form with an empty id always
            // produces a new record rather than a lookup.
            if (isEmpty(aForm.getId()))
            {
                // Only new sources are checked for a clashing folder path, and a null folder path
                // skips the check entirely.
                if (aForm.getFolderPath() != null && service.isDuplicate(session,aForm.getFolderPath()))
                {
                    return mapping.findForward("fenmeto.forward.duplicate");
                }
                dAuth = new ImportSource();
                dAuth.setDateCreated(new Date());
            }
            else
            {
                // The load can return null, which the else branch below turns into a logged
                // warning without saving anything.
                dAuth = service.load(aForm.getId(),session);
            }
            if (dAuth != null)
            {
                // When no name is typed, the name comes from FileUtility.getChildFolderFromPath
                // applied to the folder path.
                if (isEmpty(aForm.getName()))
                {
                    dAuth.setName(FileUtility.getChildFolderFromPath(aForm.getFolderPath()));
                }
                else
                {
                    dAuth.setName(aForm.getName());
                }
                dAuth.setCollectUnknownMessages(aForm.isCollectUnknownMessages());
                dAuth.setCompanyEmailOnly(aForm.isCompanyEmailOnly());
                dAuth.setFolderPath(aForm.getFolderPath());
                dAuth.setIncludeNDRs(aForm.isIncludeNDRs());
                dAuth.setIncludeSubFolders(aForm.isIncludeSubFolders());
                dAuth.setOldestSentMonths(aForm.getOldestSentMonths());
                if (!isEmpty(aForm.getOwnerMailboxId()))
                {
                    // Integer.parseInt throws NumberFormatException for a non-numeric id, which
                    // leaves executeACID before anything is saved.
                    Mailbox box = service.load(session,Integer.parseInt(aForm.getOwnerMailboxId()),Mailbox.class);
                    // The mailbox is only linked back to this source when it is imported and has
                    // no source yet, so an existing back-link is never overwritten.
                    if (box.isImported() && box.getImportSource() == null)
                    {
                        box.setImportSource(dAuth);
                    }
                    dAuth.setOwner(box);
                }
                else
                {
                    // A blank owner id clears any owner the loaded source had before.
                    dAuth.setOwner(null);
                }
                dAuth.setPurgeFilesAfterTransfer(aForm.isPurgeFilesAfterTransfer());
                dAuth.setPurgeIgnoredFilesAfterTransfer(aForm.isPurgeIgnoredFilesAfterTransfer());
                DBService.save(session, dAuth);
            }
            else
            {
                logger.warn("DomainAuthenticator object was unexpectedly null in "+this.getClass().getSimpleName());
            }
        }
        // Also reached when the form is not an ImportSourceForm or the source could not be loaded,
        // so success does not prove a save happened.
        return mapping.findForward("fenmeto.forward.success");
    }

}
