/*
 * Logs at info level the start and the end of a bulk import task, naming the task in square
 * brackets.
 */
package com.fenmeto.everymail.journal.web.synchronize.callback;

import com.fenmeto.everymail.journal.web.interfaces.ISynchronizer;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizerCallback;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizerTask;

import org.apache.log4j.Logger;

public class ImportSynchronizerCallback implements ISynchronizerCallback {

	/**
	 * Log4j logger named after this class, so both messages share its category.
	 */
	Logger logger = Logger.getLogger(ImportSynchronizerCallback.class);
	
	/* (non-Javadoc)
	 * @see com.fenmeto.everymail.journal.web.interfaces.ISynchronizerCallback#onTaskStart(com.fenmeto.everymail.journal.web.interfaces.ISynchronizer, com.fenmeto.everymail.journal.web.interfaces.ISynchronizerTask)
	 */
	@Override
	public void onTaskStart(ISynchronizer synchronize, ISynchronizerTask task) {
		// Produces "Bulk Import from [name] commenced"; ImportSynchronizerFactory names each task
		// after the import source's folder path.
		logger.info(new StringBuilder("Bulk Import from [").append(task.getName())
				.append("] commenced").toString());
	}

	/*
	 * (non-Javadoc)
	 * @see com.fenmeto.everymail.journal.web.interfaces.ISynchronizerCallback#onTaskEnd(com.fenmeto.everymail.journal.web.interfaces.ISynchronizer, com.fenmeto.everymail.journal.web.interfaces.ISynchronizerTask)
	 */
	@Override
	public void onTaskEnd(ISynchronizer synchronize, ISynchronizerTask task) {
		// Matching end line ending in "completed!", so the two entries for one source can be
		// paired by the bracketed name.
		logger.info(new StringBuilder("Bulk Import from [").append(task.getName())
				.append("] completed!").toString());
	}

}
