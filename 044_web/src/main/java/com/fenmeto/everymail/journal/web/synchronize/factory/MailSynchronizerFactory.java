/*
 * Builds one-time backup tasks, one MailboxSynchronizeTask per mailbox returned by the
 * archived-status query for each active mail server, and before a run rechecks each mailbox's
 * server and sync state. Unlike the sibling factories, getTasks always returns a list and never
 * null. JournalSynchronizerFactory extends this class, overriding the schedule and the task
 * listing but inheriting verifyTasks.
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
import com.fenmeto.everymail.journal.web.synchronize.schedule.MailSynchronizerSchedule;
import com.fenmeto.everymail.journal.web.synchronize.task.MailboxSynchronizeTask;
import com.fenmeto.util.EmptyUtil;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.hibernate.Session;

public class MailSynchronizerFactory extends AbstractSynchronizerFactory {
	
	@Override
	protected ISynchronizerSchedule loadSchedule (final GlobalSettings settings) {
		// Built from the mail server interval and start settings.
		return new MailSynchronizerSchedule(
				settings.getMailServerSynchronizeInterval(),
				settings.getMailServerSynchronizeStart());
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fenmeto.everymail.journal.web.interfaces.ISynchronizerFactory#getTasks()
	 */
	@Override
	public Collection<ISynchronizerTask> getTasks() throws Exception {
		// Created up front, so callers get an empty list rather than null when nothing qualifies.
		Collection<ISynchronizerTask> tasks = new LinkedList<ISynchronizerTask>();
				
		DBService dbService = ServiceLocator.locate(DBService.class);
		Session session = null;
		
		try {
			session = dbService.openSession();
			final MailServerService mailServerService = ServiceLocator.locate(MailServerService.class);
			final MailboxService mailboxService = ServiceLocator.locate(MailboxService.class);
			
			// All servers are read; inactive ones are filtered out in the loop below.
			final List<MailServer> servers = mailServerService.listAll(session);
			
			ISynchronizerTask task = null;
			
			if (!EmptyUtil.isEmpty(servers)) {
				List<Mailbox> unIndexed = null;
				for (MailServer server : servers) {
					if (server.isActive()) {
						// One query per active server, all through the same session.
						unIndexed = mailboxService.listMailboxesByArchivedStatus(session, server, false, true);
						if (!EmptyUtil.isEmpty(unIndexed)) {
							for (Mailbox mailbox: unIndexed) {
								// Each task wraps the mailbox object; verifyTasks later reloads it
								// by the task's mailbox id.
								task = new MailboxSynchronizeTask(mailbox);
								tasks.add(task);
							}
						}
					}
				}
			}
		} finally {
			// Session closed even if a query throws.
			if (session != null) {
				session.close();
			}
		}
		return tasks;
	}
	
	/**
	 * @see com.fenmeto.everymail.journal.web.interfaces.ISynchronizerFactory#verifyTasks(java.util.Collection)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T extends Collection<ISynchronizerTask>> T verifyTasks(final T tasks) throws Exception {
		// Stays null for an empty argument, in which case no session is opened and tasks is
		// returned as passed.
		Collection<ISynchronizerTask> illegal = null;
		
		if (!EmptyUtil.isEmpty(tasks)) {
			DBService dbService = null;
			Session session = null;
			
			try {
				dbService = ServiceLocator.locate(DBService.class);
				session = dbService.openSession();
	
				illegal = new LinkedList<ISynchronizerTask>();
				
				//Reload each mailbox to check its state wasn't changed under us
				MailboxSynchronizeTask cTask = null;
				final MailboxService mailboxService = ServiceLocator.locate(MailboxService.class);
				Mailbox mailbox = null;
				for (ISynchronizerTask task : tasks) {
					// Also covers tasks from the journal factory, which builds
					// MailboxSynchronizeTask objects too; any other task type throws
					// ClassCastException.
					cTask = (MailboxSynchronizeTask)task;
					// The null check on the server comes first, so isActive is never called on
					// null. Example: a non-journal mailbox with sync off on an active server is
					// dropped, while a journal mailbox in the same state is kept.
					mailbox = mailboxService.load(session, cTask.getMailboxId(), Mailbox.class);
					// The journal factory collects a journal mailbox whatever its sync flag, so only
					// other mailboxes are dropped for being switched off.
					if (mailbox.getMailServer() == null || !mailbox.getMailServer().isActive()
							|| (!mailbox.isSync() && !mailbox.isJournalMailbox())) {
						illegal.add(task);
					}
				}
				// The caller's collection is modified in place after the loop and then returned.
				tasks.removeAll(illegal);
			} finally {
				DBService.closeSession(session);
			}
		}
		
		return tasks;
	}
}
