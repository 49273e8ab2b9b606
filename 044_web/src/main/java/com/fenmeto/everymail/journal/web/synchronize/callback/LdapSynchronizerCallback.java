/*
 * Logs at info level when synchronization of a directory server starts and when it ends, naming
 * the task in square brackets.
 */
package com.fenmeto.everymail.journal.web.synchronize.callback;

import com.fenmeto.everymail.journal.web.interfaces.ISynchronizer;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizerCallback;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizerTask;

import org.apache.log4j.Logger;

/**
 * LDAP synchronizer status trail logger
 *
 */
public class LdapSynchronizerCallback implements ISynchronizerCallback {

	/**
	 * Log4j logger named after this class, so both messages share its category.
	 */
	Logger logger = Logger.getLogger(LdapSynchronizerCallback.class);
	
	/* (non-Javadoc)
	 * @see com.fenmeto.everymail.journal.web.interfaces.ISynchronizerCallback#onTaskStart(com.fenmeto.everymail.journal.web.interfaces.ISynchronizer, com.fenmeto.everymail.journal.web.interfaces.ISynchronizerTask)
	 */
	@Override
	public void onTaskStart (final ISynchronizer synchronize, final ISynchronizerTask task) {
		// Produces "Synchronization of Directory Server [name] commenced"; LdapSynchronizerFactory
		// sets the name to the LDAP server's configured name, so the line identifies the server
		// rather than its id.
		logger.info(new StringBuilder("Synchronization of Directory Server [").append(task.getName())
				.append("] commenced").toString());
	}

	/* (non-Javadoc)
	 * @see com.fenmeto.everymail.journal.web.interfaces.ISynchronizerCallback#onTaskEnd(com.fenmeto.everymail.journal.web.interfaces.ISynchronizer, com.fenmeto.everymail.journal.web.interfaces.ISynchronizerTask)
	 */
	@Override
	public void onTaskEnd(final ISynchronizer synchronize, final ISynchronizerTask task) {
		// End counterpart, ending in "completed!" and sharing the bracketed server name with the
		// start line.
		logger.info(new StringBuilder("Synchronization of Directory Server [").append(task.getName())
				.append("] completed!").toString());
	}

}
