/*
 * Runs as a job on SimpleSynchronizer. init reads the status report wait from global settings and
 * passes it to setWaitTime. Each process call loads the current status report, fills it through
 * the shared ReportCreator and saves it in one transaction.
 */
package com.fenmeto.everymail.journal.web.reporting;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.GlobalSettings;
import com.fenmeto.everymail.journal.web.domain.StatusReport;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.GlobalService;
import com.fenmeto.everymail.journal.web.model.ReportingService;
import com.fenmeto.everymail.journal.web.synchronize.SimpleSynchronizer;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

public final class StatusReporter extends SimpleSynchronizer {

	private static final Logger logger = Logger.getLogger(StatusReporter.class);
	/**
	 * One shared instance, created when the class loads.
	 */
	private static final StatusReporter instance = new StatusReporter();
		
	public static final StatusReporter getInstance() {
		return instance;
	}

	@Override
	public void destroy() throws Exception { }

	@Override
	public void init(Session session) throws Exception {
		try {
			GlobalService globalService = ServiceLocator.locate(GlobalService.class);
			GlobalSettings settings = globalService.loadGlobalSettings(session);
			setWaitTime(settings.getStatusReportWait());
		} catch (Exception e) {
			ErrorHandler.handleError(e,"Error while initialising reporting services.");
		}
	}

	@Override
	public void process() throws Exception {
		logger.info("[" + getClass().getSimpleName() + "] running");
		Session session = null;
		Transaction tx = null;
		try {
			DBService service = ServiceLocator.locate(DBService.class);
			ReportingService reportingService = ServiceLocator.locate(ReportingService.class);
			session = service.openSession();
			ReportCreator creator = ReportCreator.getCreator();
			// The calculators run on the same session before the transaction begins; only the save
			// is inside the transaction.
			StatusReport current = reportingService.loadStatusReport(session);
			StatusReport report = creator.build(session, current);
			tx = session.beginTransaction();
			DBService.save(session, report);
			tx.commit();
		} catch (Exception e) {
			// Rolls back only a transaction that was begun and is still active, then rethrows so
			// the caller sees the failure.
			if (tx != null && tx.isActive()) { tx.rollback(); }
			throw e;
		} finally {
			// Runs on both paths, including when openSession failed and session is still null.
			DBService.closeSession(session);
		}
		logger.info("[" + getClass().getSimpleName() + "] finished");
	}

}
