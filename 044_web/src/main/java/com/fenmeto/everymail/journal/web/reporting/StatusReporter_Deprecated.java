/*
 * Runs the same load, build and save cycle as StatusReporter, but on a thread of its own. start
 * reads global settings and, only when status reporting is on, creates a Reporter with the
 * configured wait and a thread named after the class. The Reporter loop waits, then builds and
 * saves the report, and repeats until it is stopped or its failures pass maxFailures. stop clears
 * the running flag and wakes the waiting thread so it ends early. The thread writes waitStarted
 * and callers read it, which lets getNextRunDate estimate the next run.
 */
package com.fenmeto.everymail.journal.web.reporting;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.GlobalSettings;
import com.fenmeto.everymail.journal.web.domain.StatusReport;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.GlobalService;
import com.fenmeto.everymail.journal.web.model.ReportingService;

import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Singleton responsible for periodically generating and saving the status report on a background thread.
 */
public final class StatusReporter_Deprecated {
	
	private static final Logger logger = Logger.getLogger(StatusReporter_Deprecated.class);
	private static final StatusReporter_Deprecated instance = new StatusReporter_Deprecated();
	
	private Thread reporterThread;
	private Reporter reporter;
	/**
	 * Failure limit: failureCount is reset only when run begins, so with 5 the loop ends on the
	 * sixth failure since the thread started, whether or not runs succeeded in between.
	 */
	private int maxFailures = 5;
	private int failureCount = 0;
	/**
	 * Time in milliseconds when the current wait began; 0 until the first wait.
	 */
	private long waitStarted = 0L;
	
	public static final StatusReporter_Deprecated getInstance() {
		return instance;
	}
	
	private class Reporter implements Runnable {
		
		/**
		 * Volatile so the loop sees a stop made from another thread.
		 */
		private volatile boolean running = true;
		/**
		 * Default of 5 × 60 × 1000 = 300000 ms; start replaces it with the configured wait.
		 */
		private long waitTime = 5 * 60 * 1000L;
		
		public void run()  {
			failureCount = 0;
			while (running) {
				// Checking running and waiting while holding the same monitor that the
				// synchronized stop uses means a stop cannot fall between the check and the wait,
				// so its notifyAll always ends the wait.
				synchronized (this) {
					if (running) { 
						try {
							waitStarted = System.currentTimeMillis();
							wait(waitTime);
						}
						catch (InterruptedException ignore) {
							ErrorHandler.handleWarning(ignore,"Reported interrupted");
						}
					}
				}
				// Checked again after waking, so a stop during the wait skips the report run.
				if (running) {
					Session session = null;
					Transaction tx = null;
					try {
						DBService service = ServiceLocator.locate(DBService.class);
						ReportingService reportingService = ServiceLocator.locate(ReportingService.class);
						session = service.openSession();
						ReportCreator creator = ReportCreator.getCreator();
						StatusReport current = reportingService.loadStatusReport(session);
						StatusReport report = creator.build(session, current);
						tx = session.beginTransaction();
						DBService.save(session, report);
						tx.commit();
					} catch (Exception e) {
						if (tx != null && tx.isActive()) {
							tx.rollback();
						}
						// Counts every failure since run began.
						failureCount++;
						if (failureCount > maxFailures) {
							logger.warn("Status reporter exceeded maximum number of errors [" + maxFailures + "] and will shut down.");
							running = false;
						}
						ErrorHandler.handleError(e,"Error while generating static reports");
					} finally {
						DBService.closeSession(session);
					}
				}
			}
		}
		
		public long getWaitTime() {
			return waitTime;
		}
		
		public void setWaitTime(long waitTime) {
			this.waitTime = waitTime;
		}
		
		private boolean isRunning() {
			return running;
		}
		
		/**
		 * Must hold this object's monitor to call notifyAll; the notifyAll cuts the loop's current
		 * wait short.
		 */
		private synchronized void stop() {
			running = false;
			notifyAll();
		}
		
	}
	
	/**
	 * Starts the reporter thread if status reporting is enabled.
	 */
	public synchronized void start() {
		// A second start while a reporter is running is ignored.
		if (reporter != null && reporter.isRunning()) {
			logger.warn("Start called on [" + getClass().getSimpleName() + "] but a thread is already running.  Start request will be ignored.");
		} else {
			Session session = null;
			try {
				DBService service = ServiceLocator.locate(DBService.class);
				GlobalService globalService = ServiceLocator.locate(GlobalService.class);
				session = service.openSession();
				GlobalSettings settings = globalService.loadGlobalSettings(session);
				// When reporting is off, no thread is created.
				if (settings.isStatusReportingOn()) {
					logger.info("Starting " + getClass().getSimpleName() + "]");
					reporter = new Reporter();
					reporter.setWaitTime(settings.getStatusReportWait());
					reporterThread = new Thread(reporter,getClass().getSimpleName());
					reporterThread.start();
				} else {
					logger.info("Reporting services disabled in application config.  Start command ignored");
				}
			} catch (Exception e) {
				ErrorHandler.handleError(e,"Error while starting reporting services.");
			} finally {
				DBService.closeSession(session);
			}
			
		}
	}
	
	/**
	 * Stops the reporter thread if it is running.
	 */
	public void stop() {
		// Ignores the request unless there is a live thread whose reporter is still running.
		if (reporter == null || reporterThread == null || !reporterThread.isAlive() || !reporter.isRunning()) {
			logger.warn("Stop called on [" + getClass().getSimpleName() + "] but a thread is not running.  Stop request will be ignored.");
		} else {
			logger.info("Stopping [" + getClass().getSimpleName() + "]");
			reporter.stop();
			// Cleared so isRunning and getNextRunDate show no reporter; the thread exits by itself
			// once it sees running is false.
			reporter = null;
		}
	}
	
	public long getWaitStarted() {
		return waitStarted;
	}
	
	public boolean isRunning() {
		if (reporter != null && reporter.isRunning()) {
			return true;
		}
		return false;
	}
	
	/**
	 * For example, waitStarted 1000000 with a wait of 300000 gives 1300000 ms. Before the first
	 * wait it falls back to the current time plus the wait. It returns null when no reporter
	 * exists.
	 */
	public Date getNextRunDate() {
		if (reporter != null) {
			long currentTime, nextTime = 0L;
			if (waitStarted > 0L) {
				nextTime = waitStarted + reporter.getWaitTime();
			} else {
				currentTime = System.currentTimeMillis();
				nextTime = currentTime + reporter.getWaitTime();
			}			
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(nextTime);
			return cal.getTime();
		} else {
			return null;
		}
	}
	
}
