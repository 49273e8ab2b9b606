/*
 * Logs at info level when a one-time backup task for a mail server begins and when it ends, naming
 * the task in square brackets.
 */
package com.fenmeto.everymail.journal.web.synchronize.callback;

import com.fenmeto.everymail.journal.web.interfaces.ISynchronizer;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizerCallback;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizerTask;

import org.apache.log4j.Logger;

/**
 * Backup service status trail logger
 *
 */
public class MailSynchronizerCallback implements ISynchronizerCallback {

	/**
	 * Log4j logger named after this class, so both messages share its category.
	 */
	Logger logger = Logger.getLogger(MailSynchronizerCallback.class);
	
	/* (non-Javadoc)
	 * @see com.fenmeto.everymail.journal.web.interfaces.ISynchronizerCallback#onTaskStart(com.fenmeto.everymail.journal.web.interfaces.ISynchronizer, com.fenmeto.everymail.journal.web.interfaces.ISynchronizerTask)
	 */
	@Override
	public void onTaskStart(ISynchronizer synchronize, ISynchronizerTask task) {
		// Produces "One-Time Backup of Mail Server [name] commenced"; the name is whatever the
		// MailboxSynchronizeTask built by MailSynchronizerFactory reports.
		logger.info(new StringBuilder("One-Time Backup of Mail Server [").append(task.getName())
				.append("] commenced").toString());
	}

	/* (non-Javadoc)
	 * @see com.fenmeto.everymail.journal.web.interfaces.ISynchronizerCallback#onTaskEnd(com.fenmeto.everymail.journal.web.interfaces.ISynchronizer, com.fenmeto.everymail.journal.web.interfaces.ISynchronizerTask)
	 */
	@Override
	public void onTaskEnd(ISynchronizer synchronize, ISynchronizerTask task) {
		// Closing line ending in "completed!", with the same bracketed name as the start line.
		logger.info(new StringBuilder("One-Time Backup of Mail Server [").append(task.getName())
				.append("] completed!").toString());
	}

}
