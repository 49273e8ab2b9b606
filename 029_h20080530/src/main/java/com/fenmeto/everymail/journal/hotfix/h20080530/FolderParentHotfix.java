/*
 * Runs a one-off repair of mailbox parent folders. It queries every mailbox holding at least one
 * folder, sets a repair flag on each in its own transaction, then passes the same session to the
 * folder service, which does the repair and returns a count. A failure while flagging one mailbox
 * is rolled back and logged, so the rest are still flagged.
 */
package com.fenmeto.everymail.journal.hotfix.h20080530;

import com.fenmeto.everymail.journal.error.HotFixException;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.hotfix.AbstractHotFix;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.FolderService;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class FolderParentHotfix extends AbstractHotFix {
	private static final long serialVersionUID = -4437902947137784836L;
	static Logger logger = Logger.getLogger(FolderParentHotfix.class);

	@SuppressWarnings("unchecked")
	@Override
	public void applyHotFix() throws HotFixException {
		Session session = null;
		try {
			DBService dbService = ServiceLocator.locate(DBService.class);
			FolderService folderService = ServiceLocator.locate(FolderService.class);

			session = dbService.openSession();
			List<Mailbox> mailboxes = listMailboxesWithFolders(session);
			Transaction transaction = null;
			// A null or empty result skips both the flagging and the repair, so nothing is logged.
			if (mailboxes != null && mailboxes.size() > 0) {
				// Flag every mailbox that has folders, then repair the flagged ones
				for (Mailbox mailbox : mailboxes) {
					try {
						// One transaction per mailbox. The mailbox was loaded by this session, so
						// the commit flushes the changed flag.
						transaction = session.beginTransaction();
						mailbox.setRepairFolders(true);
						transaction.commit();
					} catch (Exception ex) {
						if (transaction != null && transaction.isActive()) {
							transaction.rollback();
						}
						logger.error(new StringBuilder("Error marking mailbox [").append(mailbox.getEmailAddress()).append(
							"] for folder repair").toString(), ex);
					}
				}
				logger.info(new StringBuilder("Commencing mailbox folder repair for [").append(mailboxes.size()).append(
					"] mailboxes...").toString());
				// The returned count can be lower than the number of mailboxes found, because a
				// mailbox whose flagging failed may not be counted.
				int mailboxCount = folderService.repairMailboxParentFolders(session, true);
				logger.info(new StringBuilder("Mailbox folder repair complete for [").append(mailboxCount).append(
					"] mailboxes.").toString());
			}

		} catch (ServiceException ex) {
			// Only a ServiceException is wrapped; runtime exceptions propagate as they are.
			throw new HotFixException(ex);
		} finally {
			// Runs whether the repair succeeded or threw.
			DBService.closeSession(session);
		}
	}

	@SuppressWarnings("unchecked")
	private List<Mailbox> listMailboxesWithFolders(final Session session) {
		List<Mailbox> mailboxes = null;
		// HQL size() counts the folders collection, so mailboxes with no folders are left out.
		String hql = "select m from Mailbox m where size(m.folders) > 0";
		Query query = session.createQuery(hql);
		mailboxes = query.list();
		return mailboxes;
	}
}
