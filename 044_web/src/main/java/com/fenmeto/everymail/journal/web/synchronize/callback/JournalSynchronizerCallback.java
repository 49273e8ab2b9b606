/*
 * Logs at info level when a journal backup task for a mail server starts and when it ends, naming
 * the task in square brackets.
 */
package com.fenmeto.everymail.journal.web.synchronize.callback;

import com.fenmeto.everymail.journal.web.interfaces.ISynchronizer;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizerCallback;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizerTask;

import org.apache.log4j.Logger;

/**
 * Journal synchronizer status trail logger
 *
 */
public class JournalSynchronizerCallback implements ISynchronizerCallback {

	/**
	 * Log4j logger under this class's name, set as an instance field when the callback is
	 * constructed.
	 */
	Logger logger = Logger.getLogger(JournalSynchronizerCallback.class);
	
	/* (non-Javadoc)
	 * @see com.fenmeto.everymail.journal.web.interfaces.ISynchronizerCallback#onTaskStart(com.fenmeto.everymail.journal.web.interfaces.ISynchronizer, com.fenmeto.everymail.journal.web.interfaces.ISynchronizerTask)
	 */
	@Override
	public void onTaskStart(ISynchronizer synchronize, ISynchronizerTask task) {
		// Produces "Journal Backup of Mail Server [name] commenced"; the name comes from the task,
		// which JournalSynchronizerFactory builds from a server's journal mailbox.
		logger.info(new StringBuilder("Journal Backup of Mail Server [").append(task.getName())
				.append("] commenced").toString());
	}

	/* (non-Javadoc)
	 * @see com.fenmeto.everymail.journal.web.interfaces.ISynchronizerCallback#onTaskEnd(com.fenmeto.everymail.journal.web.interfaces.ISynchronizer, com.fenmeto.everymail.journal.web.interfaces.ISynchronizerTask)
	 */
	@Override
	public void onTaskEnd(ISynchronizer synchronize, ISynchronizerTask task) {
		// Same prefix, ending in "completed!", so the start and end entries share the bracketed
		// name.
		logger.info(new StringBuilder("Journal Backup of Mail Server [").append(task.getName())
				.append("] completed!").toString());
	}

}
