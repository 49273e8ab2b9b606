/*
 * Produces one journal collection task per active mail server that has a journal mailbox, looking
 * at every server rather than only enabled ones. It extends the mail factory, so it reuses that
 * class's verifyTasks to recheck tasks before a run. The schedule comes from the journal interval
 * and start settings.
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
import com.fenmeto.everymail.journal.web.synchronize.schedule.JournalSynchronizerSchedule;
import com.fenmeto.everymail.journal.web.synchronize.task.MailboxSynchronizeTask;
import com.fenmeto.util.EmptyUtil;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.hibernate.Session;

public class JournalSynchronizerFactory extends MailSynchronizerFactory {
	
	@Override
	protected ISynchronizerSchedule loadSchedule (final GlobalSettings settings) {
		// Replaces the mail schedule with the journal-specific interval and start values.
		return new JournalSynchronizerSchedule(
				settings.getJournalSynchronizeInterval(),
				settings.getJournalSynchronizeStart());
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fenmeto.everymail.journal.web.interfaces.ISynchronizerFactory#getTasks()
	 */
	@Override
	public Collection<ISynchronizerTask> getTasks() throws Exception {
		// Null if no servers exist at all; if servers exist but none is active with a journal
		// mailbox, an empty list is returned.
		Collection<ISynchronizerTask> tasks = null;
				
		DBService dbService = ServiceLocator.locate(DBService.class);
		Session session = null;
		
		try {
			session = dbService.openSession();
			final MailServerService mailServerService = ServiceLocator.locate(MailServerService.class);
			
			//Since this is for the journal collector facility, we're interested in ALL servers
			final List<MailServer> servers = mailServerService.listAll(session);
			
			ISynchronizerTask task = null;
			
			if (!EmptyUtil.isEmpty(servers)) {
				tasks = new LinkedList<ISynchronizerTask>();
				Mailbox journal = null;
				for (MailServer server : servers) {
					// Inactive servers are skipped here, and the inherited verifyTasks checks the
					// server's active flag again before running.
					if (server.isActive()) {
						journal = server.getJournal();
						if (journal != null) {
							// The task is built from the journal mailbox object itself, the same
							// task type the mail factory uses.
							task = new MailboxSynchronizeTask(journal);
							tasks.add(task);
						}
					}
				}
			}
		} finally {
			// Session closed whether or not listing the servers throws.
			if (session != null) {
				session.close();
			}
		}
		return tasks;
	}
}
