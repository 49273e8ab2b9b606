/*
 * Runs pending reindex jobs and then purges old ones, as a SimpleSynchronizer singleton whose wait
 * comes from the reindex-wait setting. Each phase opens and closes its own session. A
 * ServiceException in the run phase is reported without stopping the purge phase, and each count
 * is logged only when it is above zero.
 */
package com.fenmeto.everymail.journal.web.synchronize;

import com.fenmeto.everymail.journal.config.ApplicationProperties;
import com.fenmeto.everymail.journal.config.ServiceSettings;
import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.IndexService;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class ReindexSynchronizer extends SimpleSynchronizer {
	private static final Logger logger = Logger.getLogger(ReindexSynchronizer.class);
	private static final ReindexSynchronizer instance = new ReindexSynchronizer();
	
	public static final ReindexSynchronizer getInstance() {
		return instance;
	}

	private ReindexSynchronizer() {
		ServiceSettings settings = ApplicationProperties.getInstance().getSettings();
		super.setWaitTime(settings.getReindexWait());
	}

	@Override
	public void init(Session session) throws Exception {
	}
	
	@Override
	public void process() throws Exception {
		// Batch size and attempt limit are read from settings on every call, unlike the wait time,
		// which is set once at construction.
		ServiceSettings settings = ApplicationProperties.getInstance().getSettings();
		final int batch = settings.getReindexBatch();
		final int maxAttempts = settings.getReindexMaxAttempts();
		
		int processed = 0;
		
		if (logger.isDebugEnabled()) {
			logger.debug("Checking for new reindex jobs");
		}
		
		IndexService indexService = ServiceLocator.locate(IndexService.class);
		DBService dbservice = ServiceLocator.locate(DBService.class);
		Session session = null;
		
		try {
			session = dbservice.openSession();
			// Any exception other than ServiceException leaves process() once the finally has
			// closed the session, so the purge phase does not run.
			processed = indexService.runReIndexjobs(session, batch, maxAttempts, true);
		} catch (ServiceException e) {
			ErrorHandler.handleError(e, "Error processing reindex jobs");
		} finally {
			DBService.closeSession(session);
		}
		if (processed > 0) {
			logger.info(new StringBuilder()
				.append("[")
				.append(processed)
				.append("] user reindex jobs processed")
				.toString());
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("Checking for old reindex jobs for purge");
		}
		// Reset so that, if the purge throws a ServiceException, the run-phase count is not logged
		// as purged jobs.
		processed = 0;
		try {
			// Only the variable is reused; the purge gets a newly opened session.
			session = dbservice.openSession();
			processed = indexService.purgeReIndexJobs(session, true);
		} catch (ServiceException e) {
			ErrorHandler.handleError(e, "Error purging reindex jobs");
		} finally {
			DBService.closeSession(session);
		}
		if (processed > 0) {
			logger.info(new StringBuilder()
				.append("[")
				.append(processed)
				.append("] user reindex jobs purged")
				.toString());
		}
		
	}

	@Override
	public void destroy() throws Exception {
	}

}
