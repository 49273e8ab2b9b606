/*
 * Runs a one-off repair that de-duplicates folders and then repairs mailbox index status in a
 * single database session, turning service and sync failures into HotFixException.
 */
package com.fenmeto.everymail.journal.hotfix.h20080910;

import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.error.HotFixException;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.hotfix.AbstractHotFix;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.FolderService;
import com.fenmeto.everymail.journal.web.model.MailboxService;

import org.hibernate.Session;

public class FolderDeDupeHotfix extends AbstractHotFix {
    private static final long serialVersionUID = 2226599563830570613L;

    @Override
    public void applyHotFix() throws HotFixException {
        DBService db = null;
        FolderService service = null;
        MailboxService mservice = null;
        // Declared outside the try so the outer finally can reach it; it is still null if a
        // service lookup fails before the session opens.
        Session session = null;
        try {
            db = ServiceLocator.locate(DBService.class);
            service = ServiceLocator.locate(FolderService.class);
            mservice = ServiceLocator.locate(MailboxService.class);
            // Both repair calls below share this one session.
            session = db.openSession();
            try {
                service.dedupeFolders(session, true);
            } finally {
                // index status is repaired even if de-duplication fails
                mservice.repairMailboxIndexStatus(session, true);
            }
        } catch (ServiceException e) {
            // Both checked failure types are wrapped with the original as cause, so callers handle
            // one exception type.
            throw new HotFixException(e);
        } catch (ExchangeSyncException e) {
            throw new HotFixException(e);
        } finally {
            // Runs on success and after either rethrow, so the session is released in every
            // outcome.
            DBService.closeSession(session);
        }
    }

}
