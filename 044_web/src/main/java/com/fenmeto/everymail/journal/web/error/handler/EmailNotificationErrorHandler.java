/*
 * Emails a report for errors passed to handleError, throttling repeats by hash and skipping socket
 * failures. Under the handler's lock, sendError records each hash in errorHistoryMap and decides
 * whether to send, and isIgnored filters by cause. A copy of the history is then handed to an
 * EmailSender run on a new thread. The sender checks the database status and loads the
 * notification settings and a draft email through services. It builds a subject and a body holding
 * the version, the history, the error detail and the host addresses; warnings are dropped.
 */
package com.fenmeto.everymail.journal.web.error.handler;

import com.fenmeto.everymail.journal.config.ApplicationProperties;
import com.fenmeto.everymail.journal.config.ServiceSettings;
import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.handler.AbstractErrorHandler;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.bean.ErrorHistory;
import com.fenmeto.everymail.journal.web.config.WebProperties;
import com.fenmeto.everymail.journal.web.domain.EmailNotification;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.EmailNotificationService;
import com.fenmeto.everymail.journal.web.model.VersionService;
import com.fenmeto.everymail.journal.web.util.DBStatus;
import com.fenmeto.net.dns.DNSUtils;
import com.fenmeto.util.EmptyUtil;
import com.fenmeto.util.ErrorUtility;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.mail.SimpleEmail;
import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Notifies registered person via email that an error occured.
 * 
 */
public class EmailNotificationErrorHandler extends AbstractErrorHandler {
	
	private static final long serialVersionUID = -6825322740273476401L;

	private final Logger logger = Logger.getLogger(EmailNotificationErrorHandler.class);

	/**
	 * Per-hash report history in a plain HashMap, guarded by the lock held in handleError;
	 * sendError, which changes it, is called only from inside that lock.
	 */
	private Map<String, ErrorHistory> errorHistoryMap = new HashMap<String, ErrorHistory>();

	/**
	 * Errors whose cause chain, as checked by ErrorUtility.isCausedBy, contains either socket
	 * exception type are logged and never emailed.
	 */
	private static Class<?>[] IGNORED_ERRORS = { 
		SocketTimeoutException.class,  
		SocketException.class };
		

	public EmailNotificationErrorHandler() {
		super();
	}

	/**
	 * Warnings are accepted and discarded; nothing is recorded or sent.
	 */
	public void handleWarning(Throwable e, String message, String hash) {

	}


	/**
	 * Always returns true, whether the error was sent, throttled, ignored or failed to dispatch;
	 * the email goes out later on its own thread, so delivery failures show only in the log.
	 */
	public boolean handleError(Throwable e, String message, String hash) {
		synchronized(this) {
			// Only report certain error exceptions to the user; repeated
			// errors are throttled and connection errors are ignored.
			if( sendError(hash) ) { 
				if( isIgnored(e) == false ) {
					// An empty hash always passes the first check without being recorded; this
					// second call records it under a fixed marker so the lookup below finds a
					// history, and its result is ignored, so empty-hash errors are counted
					// together but never throttled.
					if( EmptyUtil.isEmpty(hash) ) { hash = "EMPTY HASH!"; sendError(hash); } 
					ErrorHistory history = errorHistoryMap.get(hash);
					// The copy handed to the sender thread is detached from the map entry, so
					// later increments under the lock do not change the numbers shown in that
					// email.
					ErrorHistory clone = new ErrorHistory(hash);
					if( history != null ) {
						try { 
							BeanUtils.copyProperties(clone, history);
							EmailSender sender = new EmailSender(e, clone, message);
							// Sending runs on a separate thread named after this class, so the
							// database and mail work neither block the caller nor hold the lock.
							Thread thread = new Thread(sender, this.getClass().getSimpleName());
							thread.start(); 
							// Marks the live map entry, not the copy, once the thread has started;
							// if copying fails, the entry stays unmarked and nothing is sent.
							history.setSent(true);
						} catch (Exception ignore) {
							logger.error("Failed to copy error history properties", ignore);
						} 
					} else {
						logger.warn("Could not find error history for hash [" + hash + "], error: [" 
								+ e.getMessage() + "]"); 
					}
				} else {
					logger.info("Ignoring error: [" + e.getMessage() + "]");
				}
			} else {
				logger.info("Skipping error report send: [" + e.getMessage() + "]");
			}
			// Wakes any threads waiting on this handler's monitor after every call, whichever
			// branch was taken.
			this.notifyAll();
		}
		return true;
	}	

	/**
	 * Returns true as soon as any listed type is found among the error's causes, false when none
	 * matches.
	 */
	private boolean isIgnored(Throwable e ) {
		for (int i = 0; i < IGNORED_ERRORS.length; i++) {
			if( ErrorUtility.isCausedBy(e, IGNORED_ERRORS[i]) ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Records the error in the history and decides whether it should be emailed.
	 */
	private boolean sendError(String hash) { 
		// A new or expired hash starts at count 1 and is sent. Repeats inside the interval are
		// counted, and only every 20th one is sent, e.g. reports 20, 40 and 60.
		if( EmptyUtil.isEmpty(hash) == false ) { 
			ErrorHistory history = errorHistoryMap.get(hash);
			Date now = new Date();
			boolean send = false;
			if( history != null ) {
				ServiceSettings settings = ApplicationProperties.getInstance().getSettings();
				int minInterval = settings.getRepeatErrorMinInterval();
				// The setting is in minutes, so 30 gives 30 * 60 * 1000 = 1,800,000 ms.
				long mSecsInterval = (minInterval * 60 * 1000);
				Date lastReported = history.getDateLastReported();
				// Measured from the last report, which every repeat moves forward, so a history
				// only expires after a quiet gap longer than the interval, not at a fixed time
				// after the first report.
				long diff = now.getTime() - lastReported.getTime();
				if( diff > mSecsInterval ) {
					// After reported interval, allow the error to be sent again. 
					errorHistoryMap.remove(hash);
					history = null;
				} else {
					history.incrementCount();
					history.setDateLastReported(now);
					if( (history.getNumReports() % 20) == 0 ) {
						send = true;
					}
				}
			} 
			if( history == null ) {
				history = new ErrorHistory(hash);
				history.setDateFirstReported(now);
				history.setDateLastReported(now);
				history.setNumReports(1);
				errorHistoryMap.put(hash, history);
				send = true;
			} 
			return send;
		} 
		// With no hash there is no history to throttle against, so every such call is allowed to
		// send.
		logger.info("Empty exception hash.  Defaulting to send error email");
		return true; 
	}

	/**
	 * Builds and sends one report from the throwable, history copy and message captured at
	 * construction.
	 */
	private final class EmailSender implements Runnable {

		private Throwable throwable;
		private ErrorHistory errorHistory;
		private String errorMessage;
		
		public EmailSender(Throwable e, ErrorHistory errorHistory, String message) { 
			this.throwable = e;
			this.errorMessage = message;
			this.errorHistory = errorHistory;
		}

		private EmailSender() { }
	
		@Override
		public void run() {
			EmailNotificationService eService = null;
			Session session = null;

			// Ensure the connection to the database is available before trying to email.
			if( DBStatus.getInstance().getStatus() == DBStatus.DBSTATUS.OK ) { 
				try {
					DBService dbs = ServiceLocator.locate(DBService.class);
					eService = ServiceLocator.locate(EmailNotificationService.class);
					VersionService vService = ServiceLocator.locate(VersionService.class);
					// The session serves the notification settings, the draft email and the
					// version lookup, and is closed in the finally block on every path through the
					// try.
					session = dbs.openSession();
					EmailNotification emailNotification = eService.loadEmailNotification(session);
					// Nothing is sent when no notification record exists or error reports are
					// switched off; the session is still closed.
					if( emailNotification != null && emailNotification.isErrorReportActive() ) { 
						SimpleEmail email = eService.createDraftEmail(session);
	
						if( EmptyUtil.isEmpty(errorMessage) == false ) {
							email.setSubject(WebProperties.getInstance().getProperty("tool-name-js") + 
								" Error: " + errorMessage);
						} else {
							email.setSubject(WebProperties.getInstance().getProperty("tool-name-js") + 
							" Error");
						}
						// Subjects over 100 characters are cut to the first 100 plus "...", so a
						// 130-character subject becomes 103.
						if( email.getSubject().length() > 100 ) { 
							email.setSubject(email.getSubject().substring(0, 100) + "...");
						}
						
						StringBuffer msg = new StringBuffer();
						
						msg.append(WebProperties.getInstance().getProperty("tool-name-js"));
						msg.append(" Version: "); 
						msg.append(vService.getCurrentVersion(session));
						msg.append("\n\n");
						msg.append("Error History");
						msg.append("\n");
						msg.append("-------------------------------------------------------------");
						msg.append("\n");
						msg.append("This error has been reported ");
						msg.append(errorHistory.getNumReports());
						msg.append(" times since "); 
						msg.append(errorHistory.getDateFirstReported());
						msg.append("\n\n");
						msg.append("Error Message: ");
						msg.append(errorMessage);
						msg.append("\n");
						msg.append("Date First Recorded: ");
						msg.append(errorHistory.getDateFirstReported());
						msg.append("\n");
						msg.append("Date Last Recorded: ");
						msg.append(errorHistory.getDateLastReported());
						msg.append("\n\n");
					
						// A null throwable still produces an email, with a fixed placeholder in
						// place of the detail.
						if( throwable != null ) {
							// Full stack trace only in debug mode, otherwise a detailed message.
							ServiceSettings settings = ApplicationProperties.getInstance().getSettings();
							if( settings.isDebugMode() ) { 
								msg.append("Error Stack Trace:\n");
								StringWriter sWriter = new StringWriter();
								PrintWriter printWriter = new PrintWriter(sWriter);
								throwable.printStackTrace(printWriter);
								msg.append(sWriter.getBuffer());
							} else { 
								msg.append("Error Detail:\n\n");
								msg.append(ErrorHandler.getDetailedErrorMessage(throwable));
							}
						} else {
							msg.append("An unknown error occured, no exception was available."); 
						}
						
						msg.append("\n\n");
						// getLocalHost and getAllByName can throw UnknownHostException, which
						// lands in the catch below, so no email is sent.
						InetAddress localhost = InetAddress.getLocalHost();
						msg.append("Host Information");
						msg.append("\n");
						msg.append("-------------------------------------------------------------");
						msg.append("\n");
						msg.append("Host Name: ");
						msg.append(localhost.getHostName());
						msg.append("\n");
						InetAddress[] inetAddresses = InetAddress.getAllByName(localhost.getHostName());
						if (inetAddresses != null && inetAddresses.length > 0) {
							for (InetAddress address : inetAddresses) {
								// Only IPv4 addresses are listed; other results for the host name
								// are skipped.
								if(DNSUtils.isIPv4Address(address.getHostAddress())) { 
									msg.append("Host IP: ");
									msg.append(address.getHostAddress());
									msg.append("\n");
								}
							}
							msg.append("\n");
						}
						email.setMsg(msg.toString());
			
						email.send();
					}
				} catch (Exception se) {
					// Any failure while loading, building or sending is logged here and not passed
					// back; the caller has already returned true.
					logger.error("Error sending error notification", se);
				} finally { 
					DBService.closeSession(session);
				}
			} else { 
				// Not able to email due to database error since configuration is stored there for email.
				logger.warn("Error reported but cannot be emailed due to invalid or unavailable database", 
						throwable);
			}
		}
	}

}
