/*
 * Adds one mail server type for Exchange 2010 EWS to the database as a hotfix step. applyHotFix
 * only delegates to addEws2010Flavor, which locates the database service, builds the record, and
 * saves it in a single Hibernate transaction. A ServiceException rolls the transaction back if one
 * was started, is reported, and is rethrown as HotFixException. The session is closed whether or
 * not the save succeeds.
 */
package com.fenmeto.everymail.journal.hotfix.h20101110;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.HotFixException;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.MailServerType;
import com.fenmeto.everymail.journal.web.flavor.Ews2007Flavor;
import com.fenmeto.everymail.journal.web.hotfix.AbstractHotFix;
import com.fenmeto.everymail.journal.web.model.DBService;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class Ews2010Hotfix extends AbstractHotFix
{
    private static final long serialVersionUID = 4338866367173437830L;
    static Logger             logger           = Logger.getLogger(Ews2010Hotfix.class);
    
    @Override
    public void applyHotFix() throws HotFixException
    {
	addEws2010Flavor();
    }
    
    private void addEws2010Flavor() throws HotFixException
    {
	Session session = null;
	Transaction tx = null;
	try {
	    DBService service = ServiceLocator.locate(DBService.class);
	    MailServerType exchange2010Ews = new MailServerType();
	    exchange2010Ews.setId("EXCHANGE2010EWS");
	    exchange2010Ews.setName("MS Exchange 2010 EWS (Windows 2008)");
	    // The new type reuses the 2007 EWS flavor class, stored by its canonical name as a string,
	    // so Exchange 2010 servers are handled by that class.
	    exchange2010Ews.setFlavorClass(Ews2007Flavor.class.getCanonicalName());
	    
	    session = service.openSession();
	    tx = session.beginTransaction();
	    session.save(exchange2010Ews);
	    tx.commit();
	}
	catch (ServiceException e) {
	    // tx is still null if the failure came before the transaction began, such as while
	    // locating the service or opening the session, so there is nothing to roll back then.
	    if(tx != null) {
		tx.rollback();
	    }
	    // The error is reported and rethrown, so the hotfix is not recorded as applied.
	    ErrorHandler.handleError(e, "Failed to execute hotfix");
	    throw new HotFixException("Failed to execute hotfix", e);
	}
	finally {
	    // This runs on success and failure alike, so the session is released even when an
	    // exception leaves this method.
	    DBService.closeSession(session);
	}
    }
    
}
