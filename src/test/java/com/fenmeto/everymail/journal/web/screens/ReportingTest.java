/*
 * Tests status reporting against six seeded messages. setUp writes the rows in one transaction and
 * backs the database up. The tests run in name order because they share state. Test a starts the
 * reporter in this JVM and polls the StatusReport row. Test b builds reports directly before and
 * after adding a seventh row. Tests c to e drive one running program, created on first use and
 * restored from the backup. Because that backup was taken before test b added its row, the program
 * still sees six messages.
 */
package com.fenmeto.everymail.journal.web.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenmeto.everymail.journal.config.ApplicationProperties;
import com.fenmeto.everymail.journal.config.ServiceSettings;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.util.Utils;
import com.fenmeto.everymail.journal.web.WebAppProcess;
import com.fenmeto.everymail.journal.web.domain.Message;
import com.fenmeto.everymail.journal.web.domain.StatusReport;
import com.fenmeto.everymail.journal.web.model.BackupService;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.DatabaseTest;
import com.fenmeto.everymail.journal.web.model.ReportingService;
import com.fenmeto.everymail.journal.web.model.ServiceService;
import com.fenmeto.everymail.journal.web.model.VersionService;
import com.fenmeto.everymail.journal.web.reporting.ReportCreator;

import java.io.File;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Reporting on messages made for the test: the status reporter's round, started as
 * start-up starts it, fills the StatusReport row; on the running program, start and stop reporting
 * from the screens and read the status and failure report pages; each calculator follows its rows.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ReportingTest {

	/**
	 * The single file in the backups folder after setUp. app() restores the running program from
	 * it, so the program holds the six seeded rows and not the row that test b adds later.
	 */
	private static File backup;
	/**
	 * Stays null until app() first runs. After that, every later call reuses it, and tearDown
	 * stops it.
	 */
	private static WebAppProcess app;

	/** A database built by the create script, holding six messages, and a backup of it. */
	@BeforeClass
	public static void setUp() throws Exception {
		DatabaseTest.setUpRoot();
		Session session = db().openSession();
		try {
			// All six rows go in one transaction, which is committed before the backup below reads
			// the database.
			Transaction tx = session.beginTransaction();
			// subject, bytes, archived, duplicate, failed, abandoned, lost
			message(session, "Archived", 100, true, false, false, false, false);
			// The byte sizes double from row to row, so every subset has its own sum. Total is
			// 100+200+400+800+1600+3200 = 6300, archived is 100+200+400 = 700, and duplicate is
			// 200 from the twin alone.
			message(session, "Archived twin", 200, true, true, false, false, false);
			message(session, "Archived again", 400, true, false, false, false, false);
			message(session, "Quarterly figures", 800, false, false, true, false, false);
			message(session, "Board minutes", 1600, false, false, true, true, false);
			message(session, "Gone", 3200, false, false, false, false, true);
			tx.commit();
		} finally {
			DBService.closeSession(session);
		}
		ServiceLocator.locate(BackupService.class).backup(
				ServiceLocator.locate(VersionService.class).getCurrentVersion(), false, false);
		// Takes element 0, which is only this backup if the folder held nothing else. An empty
		// folder makes the index throw, and a missing folder makes listFiles return null.
		backup = new File(Utils.getRootFile(), "backups").listFiles()[0];
	}

	@AfterClass
	public static void tearDown() throws Exception {
		// app is only set once a test has called app(), so a run that skips tests c to e has no
		// process to stop.
		if (app != null) {
			app.stop();
		}
	}

	private static DBService db() throws Exception {
		return ServiceLocator.locate(DBService.class);
	}

	/**
	 * Builds one row with a fixed sender and the current time, then saves it in the caller's
	 * session. The caller opens and commits the transaction.
	 */
	private static void message(Session session, String subject, long bytes, boolean archived, boolean duplicate, boolean failed,
			boolean abandoned, boolean lost) {
		Message m = new Message();
		m.setSubject(subject);
		m.setSenderAddress("sender@example.com");
		m.setDateReceived(new Date());
		m.setBytes(bytes);
		m.setArchived(archived);
		m.setDuplicate(duplicate);
		m.setFailed(failed);
		m.setAbandoned(abandoned);
		m.setLost(lost);
		DBService.save(session, m);
	}

	/** With reporting on, the start-up services start the reporter, whose round fills the row. */
	@Test
	public void a_reporterStartedAtStartUpFillsTheRow() throws Exception {
		// Switches off these start-up services and saves the settings before
		// startApplicationServices runs, so they are in place when it reads them.
		ServiceSettings settings = ApplicationProperties.getInstance().getSettings();
		settings.setUserCreateEnabled(false);
		settings.setReindexEnabled(false);
		settings.setBackupScheduleEnabled(false);
		settings.setSystemMessageEnabled(false);
		settings.setMailboxDeleteEnabled(false);
		ApplicationProperties.getInstance().save(settings);
		ServiceService services = ServiceLocator.locate(ServiceService.class);
		// Taken before start-up so the reporter's date can be checked against it.
		Date before = new Date();
		Session session = db().openSession();
		try {
			services.startApplicationServices(session);
		} finally {
			DBService.closeSession(session);
		}
		try {
			StatusReport report = null;
			// Polls every 200 ms for up to 60 s. Each read uses a new session, so it loads the row
			// the reporter's thread committed rather than an object cached from the last read. On
			// timeout, report keeps the last value read, and the assertNotNull below fails.
			for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(200)) {
				session = db().openSession();
				try {
					report = ServiceLocator.locate(ReportingService.class).loadStatusReport(session);
				} finally {
					DBService.closeSession(session);
				}
				if (report.getDateLastReported() != null) {
					break;
				}
			}
			assertNotNull(report.getDateLastReported());
			// Truncates before to a whole second, so a stored date without milliseconds still
			// passes. For example, 5750 ms becomes 5000 ms, and a report stamped at 5000 is not
			// before it.
			assertFalse(report.getDateLastReported().before(new Date(before.getTime() / 1000 * 1000)));
			assertEquals(6, report.getNumMessagesTotal());
			assertEquals(3, report.getNumMessagesArchived());
			// Only "Archived twin" is a duplicate. Failed counts "Quarterly figures" and "Board
			// minutes", abandoned counts "Board minutes", and lost counts "Gone".
			assertEquals(1, report.getNumDuplicateMessages());
			assertEquals(2, report.getNumMessagesFailed());
			assertEquals(1, report.getNumMessagesAbandoned());
			assertEquals(1, report.getNumMessagesLost());
			assertEquals(6300, report.getTotalBytes());
			assertEquals(700, report.getArchivedBytes());
			assertEquals(200, report.getDuplicateBytes());
			// 6300 bytes over 6 messages is 1050.0.
			assertEquals(1050.0, report.getAverageMessageBytes(), 0.001);
		} finally {
			// Runs even when an assertion fails, so the services started above do not keep running
			// into later tests.
			services.stopApplicationServices(10000);
		}
	}

	/** Every calculator of reporter-config.xml: its field follows the rows it counts. */
	@Test
	public void b_eachCalculatorFollowsItsRows() throws Exception {
		Session session = db().openSession();
		try {
			StatusReport before = ReportCreator.getCreator().build(session, new StatusReport());
			// Keeps the two build dates apart so that the after() check below can hold.
			Thread.sleep(10);
			Transaction tx = session.beginTransaction();
			// One row with every flag set and 4900 bytes, so each count rises by exactly one and
			// each byte sum by 4900.
			message(session, "Every flag", 4900, true, true, true, true, true);
			tx.commit();
			StatusReport after = ReportCreator.getCreator().build(session, new StatusReport());
			assertTrue(after.getDateLastReported().after(before.getDateLastReported()));
			assertEquals(before.getNumMessagesTotal() + 1, after.getNumMessagesTotal());
			assertEquals(before.getNumMessagesArchived() + 1, after.getNumMessagesArchived());
			assertEquals(before.getNumDuplicateMessages() + 1, after.getNumDuplicateMessages());
			assertEquals(before.getNumMessagesFailed() + 1, after.getNumMessagesFailed());
			assertEquals(before.getNumMessagesAbandoned() + 1, after.getNumMessagesAbandoned());
			assertEquals(before.getNumMessagesLost() + 1, after.getNumMessagesLost());
			assertEquals(before.getTotalBytes() + 4900, after.getTotalBytes());
			assertEquals(before.getArchivedBytes() + 4900, after.getArchivedBytes());
			assertEquals(before.getDuplicateBytes() + 4900, after.getDuplicateBytes());
			// The cast makes this a double division. From 6 rows and 6300 bytes it gives
			// (6300+4900)/7 = 1600.0.
			assertEquals((double) (before.getTotalBytes() + 4900) / (before.getNumMessagesTotal() + 1), after.getAverageMessageBytes(), 0.001);
		} finally {
			DBService.closeSession(session);
		}
	}

	/** The running program, on a restore of the test's database, logged in as the administrator. */
	private static WebAppProcess app() throws Exception {
		// Created on the first call only. Later calls return the same process with its restored
		// database and logged-in session.
		if (app == null) {
			app = new WebAppProcess();
			app.awaitInitialised();
			app.upload("initial.backup.upload.syn", backup);
			// The restore is named by the uploaded file's name and must answer ACK before the
			// login is tried.
			assertEquals("ACK", WebAppProcess.ajaxText(app.post("db.initial.restore.ajax.syn", "file", backup.getName())));
			app.post("login.syn", "username", "admin", "password", "admin");
		}
		return app;
	}

	private static String secure(String action) throws Exception {
		return app().secure(action);
	}

	/**
	 * Returns the trimmed text of the td with the given id. For example, <td id="totalBytes"> 6300
	 * </td> gives "6300". [^<]* only matches a cell of plain text, and a missing cell fails the
	 * test with the whole page as the message.
	 */
	private static String figure(String page, String id) {
		Matcher m = Pattern.compile("<td id=\"" + id + "\">([^<]*)</td>").matcher(page);
		assertTrue(page, m.find());
		return m.group(1).trim();
	}

	/** Waits until the status report page shows a round newer than the given one. */
	private static String nextRound(String last) throws Exception {
		// Reloads every 200 ms for up to 60 s while dateLastReported still equals last. On timeout
		// it returns the last page unchanged, and the caller's asserts fail on the stale date.
		String page = secure("/status.report");
		for (long end = System.currentTimeMillis() + 60000; figure(page, "dateLastReported").equals(last)
				&& System.currentTimeMillis() < end; page = secure("/status.report")) {
			Thread.sleep(200);
		}
		return page;
	}

	/** Reporting started from the screens; the status report page shows the figures. */
	@Test
	public void c_startReportingFillsTheStatusReportPage() throws Exception {
		// The restored database has no reporting round yet. This same text is what nextRound waits
		// to see replaced.
		assertEquals("Not yet reported", figure(secure("/status.report"), "dateLastReported"));
		secure("/start.reporting");
		String page = nextRound("Not yet reported");
		// These figures match test a because the program runs on the backup taken before test b's
		// seventh row.
		assertEquals("6", figure(page, "numMessagesTotal"));
		assertEquals("3", figure(page, "numMessagesArchived"));
		assertEquals("1", figure(page, "numDuplicateMessages"));
		assertEquals("2", figure(page, "numMessagesFailed"));
		assertEquals("1", figure(page, "numMessagesAbandoned"));
		assertEquals("1", figure(page, "numMessagesLost"));
		assertEquals("6300", figure(page, "totalBytes"));
		assertEquals("700", figure(page, "archivedBytes"));
		assertEquals("200", figure(page, "duplicateBytes"));
		assertEquals("1050.0", figure(page, "averageMessageBytes"));
	}

	/** The failure report page lists the failed messages, and only those. */
	@Test
	public void d_failureReportListsTheFailedMessages() throws Exception {
		String page = secure("/failure.report");
		// Two failed rows were seeded: "Quarterly figures" and "Board minutes".
		assertTrue(page, page.contains("<h2>Failure report</h2>") && page.contains("2 failed message(s)."));
		assertTrue(page, page.contains("Quarterly figures") && page.contains("Board minutes"));
		assertFalse(page, page.contains("Archived twin") || page.contains("Gone"));
	}

	/**
	 * Reporting stopped from the screens takes no new round; started again, it takes one at
	 * once (the next timed round is five minutes away), which shows the failed messages retried.
	 */
	@Test
	public void e_stopThenStartReporting() throws Exception {
		// Captured before stopping, so nextRound waits for a round newer than this one.
		String last = figure(secure("/status.report"), "dateLastReported");
		secure("/stop.reporting");
		secure("/retry.failed.messages");
		// With reporting stopped, no round recomputes the row, so the page still shows the two
		// failures from the last round.
		assertEquals("2", figure(secure("/status.report"), "numMessagesFailed"));
		secure("/start.reporting");
		String page = nextRound(last);
		assertFalse(page, figure(page, "dateLastReported").equals(last));
		// After the retry, the new round counts no failed messages.
		assertEquals("0", figure(page, "numMessagesFailed"));
		// Retrying leaves the number of messages at six.
		assertEquals("6", figure(page, "numMessagesTotal"));
	}
}
