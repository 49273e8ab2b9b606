/*
 * Writes an info-level log line when a contact synchronization task starts and another when it
 * finishes, both naming the task by its getName() value in square brackets.
 */
package com.fenmeto.everymail.journal.web.synchronize.callback;

import com.fenmeto.everymail.journal.web.interfaces.ISynchronizer;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizerCallback;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizerTask;

import org.apache.log4j.Logger;

public class ContactSynchronizerCallback implements ISynchronizerCallback {

	/**
	 * Log4j logger keyed to this class, so both messages appear under its category.
	 */
	Logger logger = Logger.getLogger(ContactSynchronizerCallback.class);
	
	/* (non-Javadoc)
	 * @see com.fenmeto.everymail.journal.web.interfaces.ISynchronizerCallback#onTaskStart(com.fenmeto.everymail.journal.web.interfaces.ISynchronizer, com.fenmeto.everymail.journal.web.interfaces.ISynchronizerTask)
	 */
	@Override
	public void onTaskStart (final ISynchronizer synchronize, final ISynchronizerTask task) {
		// Yields "Contact synchronization for [name] commenced"; ContactSynchronizerFactory sets
		// the name to the mailbox's email address. A null task throws NullPointerException here.
		logger.info(new StringBuilder("Contact synchronization for [").append(task.getName())
				.append("] commenced").toString());
	}

	/* (non-Javadoc)
	 * @see com.fenmeto.everymail.journal.web.interfaces.ISynchronizerCallback#onTaskEnd(com.fenmeto.everymail.journal.web.interfaces.ISynchronizer, com.fenmeto.everymail.journal.web.interfaces.ISynchronizerTask)
	 */
	@Override
	public void onTaskEnd(final ISynchronizer synchronize, final ISynchronizerTask task) {
		// Same prefix as the start message but ends with "completed!", so the start and end lines
		// for one task pair up by name.
		logger.info(new StringBuilder("Contact synchronization for [").append(task.getName())
				.append("] completed!").toString());
		
	}

}
