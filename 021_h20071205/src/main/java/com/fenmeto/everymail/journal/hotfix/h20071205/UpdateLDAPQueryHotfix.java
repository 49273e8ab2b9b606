/*
 * Replaces the LDAP query in the global settings with a filter for user or group entries that have
 * a mail attribute. The settings are loaded through a Hibernate session, the query is changed
 * inside a transaction, and the session is then closed.
 */
package com.fenmeto.everymail.journal.hotfix.h20071205;

import com.fenmeto.everymail.journal.error.HotFixException;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.GlobalSettings;
import com.fenmeto.everymail.journal.web.hotfix.AbstractHotFix;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.GlobalService;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class UpdateLDAPQueryHotfix extends AbstractHotFix {

	private static final long serialVersionUID = 8449420471401206015L;

	public void applyHotFix() throws HotFixException {
		Session session = null;
		Transaction tx = null;
		try {
			GlobalService globalService = ServiceLocator.locate(GlobalService.class);
			DBService dbService = ServiceLocator.locate(DBService.class);
			session = dbService.openSession();
			GlobalSettings settings = globalService.loadGlobalSettings(session);
			tx = session.beginTransaction();
			// No save call follows, so the new value reaches the database only if the session
			// flushes the loaded settings at commit.
			settings.setLdapQuery("(&(|((objectClass=user)(objectClass=group)))(mail=*))");
			tx.commit();
		} catch (ServiceException e) {
			// tx is still null when the failure happened before beginTransaction.
			if (tx != null && tx.isActive()) {
				tx.rollback();
			}
			throw new HotFixException(e);
		} finally {
			// session is still null here if a service lookup failed.
			DBService.closeSession(session);
		}
	}

}
