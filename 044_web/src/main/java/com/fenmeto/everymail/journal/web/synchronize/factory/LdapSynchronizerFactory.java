/*
 * Creates one LDAP synchronization task per enabled, active directory server and later drops tasks
 * whose server has been deactivated. getTasks stores each server's integer id and name in an
 * LdapSynchronizeTask; verifyTasks reloads the server by that id in its own session. The schedule
 * is built from the LDAP interval and start settings.
 */
package com.fenmeto.everymail.journal.web.synchronize.factory;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.GlobalSettings;
import com.fenmeto.everymail.journal.web.domain.LdapServer;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizerSchedule;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizerTask;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.LdapServerService;
import com.fenmeto.everymail.journal.web.synchronize.schedule.LdapSynchronizerSchedule;
import com.fenmeto.everymail.journal.web.synchronize.task.LdapSynchronizeTask;
import com.fenmeto.util.EmptyUtil;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.hibernate.Session;

public class LdapSynchronizerFactory extends AbstractSynchronizerFactory {
	
	@Override
	protected ISynchronizerSchedule loadSchedule (final GlobalSettings settings) {
		// Uses the LDAP-specific interval and start values.
		return new LdapSynchronizerSchedule(
				settings.getLdapSynchronizeInterval(),
				settings.getLdapSynchronizeStart());
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fenmeto.everymail.journal.web.interfaces.ISynchronizerFactory#getTasks()
	 */
	@Override
	public Collection<ISynchronizerTask> getTasks() throws Exception {
		// Null when no enabled servers are listed; an empty list when servers are listed but none
		// is active.
		Collection<ISynchronizerTask> tasks = null;
				
		DBService dbService = ServiceLocator.locate(DBService.class);
		Session session = null;
		
		try {
			session = dbService.openSession();
			final LdapServerService ldapServerService = ServiceLocator.locate(LdapServerService.class);
			
			final List<LdapServer> servers = ldapServerService.listEnabled(session, true);
			
			LdapSynchronizeTask task = null;
			
			if (!EmptyUtil.isEmpty(servers)) {
				tasks = new LinkedList<ISynchronizerTask>();
				for (final LdapServer server: servers) {
					// A server must both appear in the enabled listing and be active for a task to
					// be made.
					if (server.isActive()) {
						task = new LdapSynchronizeTask();
						task.setLdapServerId(server.getIdAsInt());
						// The server name is what LdapSynchronizerCallback prints in brackets.
						task.setName(server.getName());
						tasks.add(task);
					}
				}
			}
		} finally {
			// Closes the session even if listing the servers throws.
			if (session != null) {
				session.close();
			}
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
		// Remains null for an empty argument, which is returned untouched without opening a
		// session.
		Collection<ISynchronizerTask> illegal = null;
		
		if (!EmptyUtil.isEmpty(tasks)) {
			DBService dbService = null;
			Session session = null;
			
			try {
				dbService = ServiceLocator.locate(DBService.class);
				session = dbService.openSession();
	
				illegal = new LinkedList<ISynchronizerTask>();
				
				//Reload each LDAP server to check that it wasn't deactivated under us
				LdapSynchronizeTask cTask = null;
				final LdapServerService ldapServerService = ServiceLocator.locate(LdapServerService.class);
				LdapServer server = null;
				for (ISynchronizerTask task : tasks) {
					// Every task must be an LdapSynchronizeTask, or a ClassCastException is
					// thrown.
					cTask = (LdapSynchronizeTask)task;
					server = ldapServerService.load(session, Integer.valueOf(cTask.getLdapServerId()), LdapServer.class);
					// Only the active flag is rechecked here. Example: a server active when listed
					// but deactivated before the run loses its task.
					if (!server.isActive()) {
						illegal.add(task);
					}
				}
				// Dropped after the loop so iteration is not disturbed; the caller's collection is
				// modified in place and returned.
				tasks.removeAll(illegal);
			} finally {
				DBService.closeSession(session);
			}
		}
		
		return tasks;
	}
}
