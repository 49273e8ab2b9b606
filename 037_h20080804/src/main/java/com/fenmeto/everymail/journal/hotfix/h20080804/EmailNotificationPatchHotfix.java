/*
 * Moves the stored email notification's username, password and domain from its attached
 * authenticator onto the notification itself, then detaches the authenticator. The change is made
 * in a transaction only when an authenticator exists; a failure rolls back an active transaction
 * and is rethrown as a HotFixException.
 */
package com.fenmeto.everymail.journal.hotfix.h20080804;

import com.fenmeto.everymail.journal.error.HotFixException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.EmailNotification;
import com.fenmeto.everymail.journal.web.hotfix.AbstractHotFix;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.EmailNotificationService;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class EmailNotificationPatchHotfix extends AbstractHotFix {

	private static final long serialVersionUID = -6963054646832330627L;

	@Override
	public void applyHotFix() throws HotFixException {
		Session session = null;
		Transaction tx = null;
		try {
			DBService service = ServiceLocator
					.locate(DBService.class);

			EmailNotificationService emailNotificationService = ServiceLocator
					.locate(EmailNotificationService.class);

			// The session is closed in the finally block, including on the early return when no
			// notification is stored.
			session = service.openSession();

			EmailNotification n = emailNotificationService
					.loadEmailNotification(session);

			if (n == null) {
				/*
				 * No data present.
				 */
				return;
			}

			if (n.getAuthenticator() != null) {
				// there should be an authenticator
				tx = session.beginTransaction();
				/*
				 * Transfer over email customer credentials
				 */
				n.setUsername(n.getAuthenticator().getUsername());
				n.setPassword(n.getAuthenticator().getPassword());
				n.setDomain(n.getAuthenticator().getDomain());
				// Clearing the authenticator makes a rerun of this hotfix leave the record
				// unchanged.
				n.setAuthenticator(null);
				tx.commit();
			}
		} catch (Exception e) {
			// tx stays null when the failure comes before beginTransaction, so there is nothing to
			// roll back then.
			if (tx != null && tx.isActive()) {
				tx.rollback();
			}
			throw new HotFixException(e);
		} finally {
			DBService.closeSession(session);
		}
	}

}
