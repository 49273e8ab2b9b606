/*
 * Applies a one-time database change that adds Exchange Web Services support: it renames the
 * existing Exchange 2007 server type, inserts two server types bound to the EWS 2007 flavor class,
 * and inserts an EWS store protocol. Each step opens its own session and transaction, so a step
 * that fails leaves the commits of the earlier steps in place. When a step hits a
 * ServiceException, it rolls back, reports the error and throws HotFixException, which skips the
 * steps after it.
 */
package com.fenmeto.everymail.journal.hotfix.h20090330ews;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.HotFixException;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.MailServerType;
import com.fenmeto.everymail.journal.web.domain.StoreProtocol;
import com.fenmeto.everymail.journal.web.flavor.Ews2007Flavor;
import com.fenmeto.everymail.journal.web.hotfix.AbstractHotFix;
import com.fenmeto.everymail.journal.web.model.DBService;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class EwsHotfix extends AbstractHotFix {

    private static final long serialVersionUID = 468397062888399699L;
    static Logger logger = Logger.getLogger(EwsHotfix.class);

    @Override
    public void applyHotFix() throws HotFixException {
        // The rename runs first so the old type's name can be told apart from the new "(Windows
        // 2008)" EWS entries.
        this.updateExistingExchange2007FlavorName();
        this.addEwsFlavors();
        this.addEwsStoreProtocol();
    }

    private void updateExistingExchange2007FlavorName() throws HotFixException {
        Session session = null;
        Transaction tx = null;
        try {
            DBService service = ServiceLocator.locate(DBService.class);
            session = service.openSession();
            tx = session.beginTransaction();

            // The row is looked up by its fixed id "EXCHANGE2007" inside the transaction that will
            // hold the change.
            MailServerType mailServerType = service.load(session, "EXCHANGE2007", MailServerType.class);

            mailServerType.setName("MS Exchange 2007 (Windows 2003)");

            // No save call is made, so the new name reaches the database only when this commit
            // flushes the session.
            tx.commit();

        } catch (ServiceException e) {
            // The transaction is still null if locating the service or opening the session failed,
            // and then there is nothing to roll back.
            if (tx != null) {
                tx.rollback();
            }
            ErrorHandler.handleError(e, "Failed to execute hotfix");
            throw new HotFixException("Failed to execute hotfix", e);
        } finally {
            // This runs on success and on failure, and the session may still be null if opening it
            // failed.
            DBService.closeSession(session);
        }
    }

    private void addEwsFlavors() throws HotFixException {
        Session session = null;
        Transaction tx = null;
        try {
            DBService service = ServiceLocator.locate(DBService.class);

            MailServerType exchange2007Ews = new MailServerType();
            exchange2007Ews.setId("EXCHANGE2007EWS");
            exchange2007Ews.setName("MS Exchange 2007 EWS (Windows 2008)");
            // Both new types store the same flavor class, by its canonical name, so they differ
            // only in id and display name.
            exchange2007Ews.setFlavorClass(Ews2007Flavor.class.getCanonicalName());

            MailServerType sbs2008Ews = new MailServerType();
            sbs2008Ews.setId("SBS2008EWS");
            sbs2008Ews.setName("MS Small Business Server 2008 (EWS)");
            sbs2008Ews.setFlavorClass(Ews2007Flavor.class.getCanonicalName());

            // The session is opened only after the entities are built, so building them holds no
            // database resources.
            session = service.openSession();
            tx = session.beginTransaction();
            session.save(exchange2007Ews);
            session.save(sbs2008Ews);
            // Both rows are committed together in one transaction, so a ServiceException leaves
            // neither of them saved.
            tx.commit();

        } catch (ServiceException e) {
            if (tx != null) {
                tx.rollback();
            }
            ErrorHandler.handleError(e, "Failed to execute hotfix");
            throw new HotFixException("Failed to execute hotfix", e);
        } finally {
            DBService.closeSession(session);
        }
    }

    private void addEwsStoreProtocol() throws HotFixException {
        Session session = null;
        Transaction tx = null;
        try {
            DBService service = ServiceLocator.locate(DBService.class);

            StoreProtocol protocol = new StoreProtocol();
            // The adapter classes are stored as fixed class-name strings, so these values must
            // match the real class names.
            protocol.setAdapter("com.fenmeto.everymail.journal.web.adapter.ews.EwsMailStoreAdapter");
            protocol.setDomainAdapter("com.fenmeto.everymail.journal.web.adapter.domain.ExchangeDomainAdapter");
            protocol.setId("EWS");
            protocol.setName("Exchange Web Services");

            session = service.openSession();
            tx = session.beginTransaction();
            session.save(protocol);
            tx.commit();

        } catch (ServiceException e) {
            if (tx != null) {
                tx.rollback();
            }
            ErrorHandler.handleError(e, "Failed to execute hotfix");
            throw new HotFixException("Failed to execute hotfix", e);
        } finally {
            DBService.closeSession(session);
        }

    }
}
