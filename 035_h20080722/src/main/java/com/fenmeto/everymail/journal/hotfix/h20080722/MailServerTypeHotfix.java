/*
 * Adds the "SBS2003" mail server type, bound to the Exchange 2003 flavor, when a lookup finds it
 * missing. Both services come from ServiceLocator and share one session for the lookup and the
 * insert. A ServiceException rolls back any active transaction and is rethrown as HotFixException.
 */
package com.fenmeto.everymail.journal.hotfix.h20080722;

import com.fenmeto.everymail.journal.error.HotFixException;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.MailServerType;
import com.fenmeto.everymail.journal.web.flavor.Exchange2003Flavor;
import com.fenmeto.everymail.journal.web.hotfix.AbstractHotFix;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.MailServerService;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class MailServerTypeHotfix extends AbstractHotFix {
    private static final long serialVersionUID = 8173856825577083413L;

    /**
     * Adds the "SBS2003" mail server type if it is not stored yet.
     */
    @Override
    public void applyHotFix() throws HotFixException {
        Session s = null;
        Transaction tx = null;
        try {
            String id = "SBS2003";
            DBService db = ServiceLocator.locate(DBService.class);
            s = db.openSession();

            MailServerService mailServerService = ServiceLocator.locate(MailServerService.class);
            MailServerType type = mailServerService.loadType(s,id);
            // If the type already exists nothing is written, so running the hotfix again leaves
            // the data unchanged.
            if (type == null) {
                // The transaction starts only when an insert is needed, so tx stays null when
                // nothing is written and the catch block skips rollback.
                tx = s.beginTransaction();
                type = new MailServerType();
                type.setId(id);
                type.setName("MS Small Business Server 2003");
                type.setFlavorClass(Exchange2003Flavor.class.getName());
                DBService.save(s,type);
                tx.commit();
            }
        } catch (ServiceException se) {
            // After a successful commit the transaction is no longer active.
            if (tx != null && tx.isActive()) {
                tx.rollback();
            }
            throw new HotFixException(se);
        } finally {
            // Runs on success and on failure.
            DBService.closeSession(s);
        }
    }
}
