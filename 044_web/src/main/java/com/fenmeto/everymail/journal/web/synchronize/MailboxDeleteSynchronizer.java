/*
 * Deletes mailboxes flagged for deletion as a SimpleSynchronizer singleton whose wait time comes
 * from the mailbox-delete setting. process() opens one session, asks MailboxService for a batch of
 * 10 mailboxes to delete, and purges each one in its own transaction, logging before and after.
 */
package com.fenmeto.everymail.journal.web.synchronize;

import com.fenmeto.everymail.journal.config.ApplicationProperties;
import com.fenmeto.everymail.journal.config.ServiceSettings;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.MailboxService;
import com.fenmeto.util.EmptyUtil;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class MailboxDeleteSynchronizer extends SimpleSynchronizer {
	private static final Logger logger = Logger.getLogger(MailboxDeleteSynchronizer.class);
	
	private static final MailboxDeleteSynchronizer instance = new MailboxDeleteSynchronizer();
	
	public static final MailboxDeleteSynchronizer getInstance() {
		return instance;
	}

	/**
	 * Private and called only by the static field, so the settings are read once, when the class
	 * initialises, and the wait time stays fixed afterwards.
	 */
	private MailboxDeleteSynchronizer() {
		ServiceSettings settings = ApplicationProperties.getInstance().getSettings();
		super.setWaitTime(settings.getMailboxDeleteWait());		
	}
	
	@Override
	public void init(Session session) throws Exception {
	}

	@Override
	public void process() throws Exception {
		final int batch = 10;
		final MailboxService mailboxService = ServiceLocator.locate(MailboxService.class);
		DBService dbService = ServiceLocator.locate(DBService.class);
		Session session = null;
		Transaction tx = null;
		
		try {
			session = dbService.openSession();
			List<Mailbox> boxes = mailboxService.listMailboxesForDeletion(session, batch);
			if (!EmptyUtil.isEmpty(boxes)) {
				// Each mailbox is purged in its own transaction.
				for(Mailbox mailbox : boxes) {
					logger.info(new StringBuilder()
						.append("Deleting mailbox [")
						.append(mailbox.getName())
						.append("]")
						.toString());
					
					// Committing per mailbox means a failure part-way leaves earlier mailboxes
					// deleted. Only the current transaction is rolled back, and the rest of the
					// batch is not touched in this call.
					tx = session.beginTransaction();
					mailboxService.purgeMailbox(session, mailbox);
					tx.commit();
				
					logger.info(new StringBuilder()
					.append("Mailbox [")
					.append(mailbox.getName())
					.append("] deleted")
					.toString());

				}
			}
		} catch (Exception e) {			
			if (tx != null && tx.isActive()) {
				tx.rollback();
			}
			// Rethrown after the rollback so the caller sees the failure; the finally still closes
			// the session.
			throw e;
		} finally {
			if (session != null) {
				DBService.closeSession(session);
			}
			
		}
	}

	@Override
	public void destroy() throws Exception {
	}
}
