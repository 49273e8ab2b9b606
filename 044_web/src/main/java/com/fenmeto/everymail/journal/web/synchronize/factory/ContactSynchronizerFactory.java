/*
 * Builds contact synchronization work from the database: getTasks makes one ContactSynchronizeTask
 * per non-journal mailbox returned for each listed server, keyed by mailbox id and named by email
 * address, and verifyTasks later reloads each mailbox in a fresh session and drops tasks whose
 * mailbox is no longer both sync-enabled and transferred. The schedule comes from the contact
 * interval and start in the global settings. Each method opens its own session and closes it in a
 * finally block.
 */
package com.fenmeto.everymail.journal.web.synchronize.factory;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.GlobalSettings;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizerSchedule;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizerTask;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.MailServerService;
import com.fenmeto.everymail.journal.web.model.MailboxService;
import com.fenmeto.everymail.journal.web.synchronize.schedule.ContactSynchronizerSchedule;
import com.fenmeto.everymail.journal.web.synchronize.task.ContactSynchronizeTask;
import com.fenmeto.util.EmptyUtil;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class ContactSynchronizerFactory extends AbstractSynchronizerFactory {

	/**
	 * Static logger, used here only to report skipped journal mailboxes.
	 */
	private static Logger logger = Logger.getLogger(ContactSynchronizerFactory.class);
	
	@Override
	protected ISynchronizerSchedule loadSchedule (final GlobalSettings settings) {
		// Interval and start time come from the contact-specific settings.
		return new ContactSynchronizerSchedule(
				settings.getContactSynchronizeInterval(),
				settings.getContactSynchronizeStart());
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fenmeto.everymail.journal.web.interfaces.ISynchronizerFactory#getTasks()
	 */
	@Override
	public Collection<ISynchronizerTask> getTasks() throws Exception {
		// Stays null unless some server has a non-empty mailbox list; if every such mailbox is a
		// journal mailbox, an empty list is returned instead.
		Collection<ISynchronizerTask> tasks = null;
				
		DBService dbService = null;
		Session session = null;
		
		try {
			dbService = ServiceLocator.locate(DBService.class);
			session = dbService.openSession();
			
			final MailboxService mailboxService = ServiceLocator.locate(MailboxService.class);
			final MailServerService mailServerService = ServiceLocator.locate(MailServerService.class);
			
			final List<MailServer> servers = mailServerService.listEnabled(session, true);
			
			if (!EmptyUtil.isEmpty(servers)) {
				Collection<Mailbox> boxes = null;
				ContactSynchronizeTask task = null;
				for (MailServer server : servers) {
					// Queried once per server, with the same session serving every query in the
					// loop.
					boxes = mailboxService.listAllMailboxesByTransferredSyncStatus(session, server, true, true);
					if (!EmptyUtil.isEmpty(boxes)) {
						if (tasks == null) {
							tasks = new LinkedList<ISynchronizerTask>();
						}
						for (Mailbox mailbox: boxes) {
							// Journal mailboxes get no contact task; each is logged and skipped.
							if (!mailbox.isJournalMailbox()) {
								task = new ContactSynchronizeTask();
								task.setMailboxId(mailbox.getId());
								// The email address becomes the task name that
								// ContactSynchronizerCallback prints.
								task.setName(mailbox.getEmailAddress());
								tasks.add(task);
							} else {
								logger.info(
									new StringBuilder("Skipping contact synchronization for mailbox [")
										.append(mailbox.getMailbox())
										.append("] as it is the journal mailbox").toString());
							}
						}
					}
				}
			}
		} finally {
			// Runs even if a query throws, so the session is released before the exception
			// propagates.
			DBService.closeSession(session);
		}
		
		return tasks;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fenmeto.everymail.journal.web.interfaces.ISynchronizerFactory#verifyTasks(java.util.Collection)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T extends Collection<ISynchronizerTask>> T verifyTasks(final T tasks) throws Exception {
		// Stays null when tasks is empty; then nothing is loaded and the argument comes back
		// unchanged.
		Collection<ISynchronizerTask> illegal = null;
		
		if (!EmptyUtil.isEmpty(tasks)) {
			DBService dbService = null;
			Session session = null;
			
			try {
				dbService = ServiceLocator.locate(DBService.class);
				session = dbService.openSession();
	
				illegal = new LinkedList<ISynchronizerTask>();
				
				//Reload each mailbox to check that its sync and transferred flags weren't changed under us
				ContactSynchronizeTask cTask = null;
				final MailboxService mailboxService = ServiceLocator.locate(MailboxService.class);
				Mailbox mailbox = null;
				for (ISynchronizerTask task : tasks) {
					// Every task must be a ContactSynchronizeTask; any other type throws
					// ClassCastException.
					cTask = (ContactSynchronizeTask)task;
					mailbox = mailboxService.load(session, cTask.getMailboxId(), Mailbox.class);
					// Example: a mailbox that is still sync-enabled but no longer transferred
					// fails this test and its task is dropped.
					if (!(mailbox.isSync() && mailbox.isTransferred())) {
						illegal.add(task);
					}
				}
				// Removal happens after the loop, since removing inside the for-each would risk
				// ConcurrentModificationException; the caller's collection is changed in place and
				// returned.
				tasks.removeAll(illegal);
			} finally {
				DBService.closeSession(session);
			}
		}
		
		return tasks;
	}
	
}
