package com.fenmeto.everymail.journal.web.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenmeto.everymail.journal.web.WebAppProcess;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * From behind the licence gate: status, about, synchronizer control, global settings, the
 * administrator, e-mail notification with a test mail to a local SMTP server, backup and restore,
 * automatic backup, SQL and database statistics, on the running program.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SystemScreensTest {

	private static WebAppProcess app;

	@BeforeClass
	public static void start() throws Exception {
		app = new WebAppProcess();
		app.createDatabaseAndLogIn("admin");
		// the licence page stores the licence row (with its product key) even for a key it refuses
		app.post("init.licence.save.syn", "licenceKey", "none");
	}

	@AfterClass
	public static void stop() throws Exception {
		if (app != null) {
			app.stop();
		}
	}

	private static String secure(String action, String... fields) throws Exception {
		return app.secure(action, fields);
	}

	/** The status page, whose menu reaches each area's first screen; the empty page; the status call with every synchronizer's state and the mailbox counts. */
	@Test
	public void a_status() throws Exception {
		String page = secure("/status.home");
		assertTrue(page.contains("<h2>Status</h2>"));
		Matcher menu = Pattern.compile("<a href=\"([a-z.]+)\\.syn\">").matcher(page.substring(0, page.indexOf("<h2>")));
		int screens = 0;
		for (; menu.find(); screens++) {
			String screen = menu.group(1).equals("logout") ? "" : secure("/" + menu.group(1));
			assertFalse(menu.group(1) + ": " + screen, screen.contains("<h2>Error</h2>") || screen.contains("<h2>Access denied</h2>"));
		}
		assertEquals(32, screens);
		assertTrue(secure("/empty.authenticated").contains("<a href=\"logout.syn\">"));
		String xml = secure("/status.ajax");
		for (String s : new String[] { "ldap", "mail", "journal", "contact", "import" }) {
			assertTrue(xml, xml.contains("<synchronizer-" + s + ">STOPPED</synchronizer-" + s + ">"));
		}
		assertTrue(xml, xml.contains("<mailbox-all>0</mailbox-all>"));
	}

	/** The about page shows the versions, the product key the licence row got and the install path. */
	@Test
	public void b_about() throws Exception {
		String page = secure("/about.home");
		assertTrue(page, page.matches("(?s).*Product key:</td><td>\\w{5}(-\\w{5}){4}</td>.*"));
		assertTrue(page, page.contains("Install path:</td><td>" + app.root.getPath() + "</td>"));
	}

	/** The synchronizers' page; start, pause, wake and status of each; pause all and resume all. */
	@Test
	public void c_synchronizerControl() throws Exception {
		assertTrue(secure("/synchronization.home").contains("<h2>Synchronizers</h2>"));
		String[] names = { "ldap", "mail", "journal", "contact", "import" };
		for (String s : names) {
			assertEquals("ACK", WebAppProcess.ajaxText(secure("/" + s + ".synchronizer.start.ajax")));
			assertEquals("IDLE", WebAppProcess.ajaxText(secure("/" + s + ".synchronizer.status.ajax")));
			assertEquals("ACK", WebAppProcess.ajaxText(secure("/" + s + ".synchronizer.pause.ajax")));
			assertEquals("PAUSED", WebAppProcess.ajaxText(secure("/" + s + ".synchronizer.status.ajax")));
			assertEquals("ACK", WebAppProcess.ajaxText(secure("/" + s + ".synchronizer.wake.ajax")));
			assertEquals("IDLE", WebAppProcess.ajaxText(secure("/" + s + ".synchronizer.status.ajax")));
		}
		assertEquals("ACK", WebAppProcess.ajaxText(secure("/pause.all.ajax")));
		for (String s : names) {
			assertEquals("PAUSED", WebAppProcess.ajaxText(secure("/" + s + ".synchronizer.status.ajax")));
		}
		assertEquals("ACK", WebAppProcess.ajaxText(secure("/un.pause.all.ajax")));
		for (String s : names) {
			assertEquals("IDLE", WebAppProcess.ajaxText(secure("/" + s + ".synchronizer.status.ajax")));
		}
	}

	/** Saved global settings are what the settings page shows next. */
	@Test
	public void d_globalSettings() throws Exception {
		String saved = secure("/global.settings.save", "ldapQuery", "(mail=*)", "journalPurgeDays", "9", "mrHeader", "X-Test",
				"headerCheckDays", "30", "statusReportWait", "300000", "logLevel", "DEBUG", "messageIdDuplicate", "true");
		assertTrue(saved, saved.contains("The global settings were saved."));
		String page = secure("/global.settings");
		assertTrue(page, page.contains("name=\"mrHeader\" value=\"X-Test\""));
		assertTrue(page, page.contains("name=\"journalPurgeDays\" value=\"9\""));
		assertTrue(page, page.contains("<option value=\"DEBUG\" selected=\"selected\">"));
		assertTrue(page, page.contains("name=\"messageIdDuplicate\" value=\"true\" checked=\"checked\""));
	}

	/** A wrong current password and a mismatch are refused with their messages; a good change takes the new password and port. */
	@Test
	public void e_adminPasswordAndPort() throws Exception {
		String wrong = secure("/admin.save", "password", "wrong", "newPassword", "n3w", "confirmPassword", "n3w");
		assertTrue(wrong, wrong.contains("The current password is not correct."));
		String mismatch = secure("/admin.save", "password", "admin", "newPassword", "n3w", "confirmPassword", "other");
		assertTrue(mismatch, mismatch.contains("The new password and its confirmation do not match."));

		int port = WebAppProcess.freePort();
		String saved = secure("/admin.save", "password", "admin", "newPassword", "n3w", "confirmPassword", "n3w", "tomcatPort",
				String.valueOf(port));
		assertTrue(saved, saved.contains("The administrator settings were saved."));
		assertTrue(secure("/admin.form").contains("name=\"tomcatPort\" value=\"" + port + "\""));

		app.newSession();
		assertTrue(app.post("login.syn", "username", "admin", "password", "admin").contains("Login refused"));
		assertFalse(app.post("login.syn", "username", "admin", "password", "n3w").contains("Login refused"));
	}

	/** Saved notification settings show on the edit page, and the test mail and an error reach the SMTP server they name. */
	@Test
	public void f_emailNotificationAndTestMail() throws Exception {
		int port = WebAppProcess.freePort();
		GreenMail smtp = new GreenMail(new ServerSetup(port, "localhost", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		try {
			String saved = secure("/email.notification.save", "host", "localhost", "port", String.valueOf(port), "fromEmail",
					"journal@example.com", "toEmail", "admin@example.com; ops@example.com", "errorReportActive", "true");
			assertTrue(saved, saved.contains("The e-mail notification settings were saved."));
			String page = secure("/email.notification.edit");
			assertTrue(page, page.contains("name=\"port\" value=\"" + port + "\""));
			assertTrue(page, page.contains("name=\"errorReportActive\" value=\"true\" checked=\"checked\""));

			assertEquals("ACK", WebAppProcess.ajaxText(secure("/email.notification.test.email.ajax")));
			assertTrue(smtp.waitForIncomingEmail(10000, 2));
			MimeMessage mail = smtp.getReceivedMessages()[0];
			assertTrue(mail.getSubject(), mail.getSubject().endsWith("Test Email"));
			assertEquals("journal@example.com", ((InternetAddress) mail.getFrom()[0]).getAddress());

			// the first time an error occurs, it is mailed
			secure("/distribution.list.members.ajax", "id", "none");
			for (long end = System.currentTimeMillis() + 10000; smtp.getReceivedMessages().length < 4 && System.currentTimeMillis() < end;) {
				Thread.sleep(100);
			}
			String subjects = "";
			for (MimeMessage received : smtp.getReceivedMessages()) {
				subjects += received.getSubject() + "\n";
			}
			assertTrue(subjects, subjects.contains("Admin Error: Error processing ajax request"));
		} finally {
			smtp.stop();
		}
	}

	/** Back up, list, download, upload, restore (the change made after the backup is gone), back up to a folder, delete. */
	@Test
	public void g_backupAndRestore() throws Exception {
		saveHeader("X-Before");
		assertEquals("ACK", WebAppProcess.ajaxText(secure("/backup.ajax")));
		String[] names = new File(app.root, "backups").list();
		assertEquals(1, names.length);
		String name = names[0];
		File backup = new File(app.root, "backups/" + name);
		assertTrue(secure("/backup.restore").contains("<td>" + name + "</td>"));
		assertEquals(new String(Files.readAllBytes(backup.toPath()), "UTF-8"), secure("/backup.download", "file", name));

		File copy = new File(Files.createTempDirectory("upload").toFile(), "uploaded.backup");
		Files.copy(backup.toPath(), copy.toPath());
		assertTrue(app.upload("test.secure?action=/backup.upload", copy).contains("Backup <b>uploaded.backup</b>"));
		assertTrue(secure("/backup", "file", name).contains("Restore this backup"));

		saveHeader("X-After");
		assertEquals("ACK", WebAppProcess.ajaxText(secure("/restore.ajax", "file", "uploaded.backup", "merge", "false")));
		assertTrue(secure("/global.settings").contains("name=\"mrHeader\" value=\"X-Before\""));

		File folder = new File(app.root, "elsewhere");
		assertTrue(app.post("db.backup.syn", "path", folder.getPath()).contains("The database was backed up to"));
		assertEquals(1, folder.list().length);

		secure("/backup.delete", "file", name);
		secure("/backup.delete", "file", "uploaded.backup");
		assertTrue(secure("/backup.restore").contains("There are no backups."));
	}

	private static void saveHeader(String header) throws Exception {
		secure("/global.settings.save", "ldapQuery", "(mail=*)", "journalPurgeDays", "7", "mrHeader", header, "headerCheckDays", "30",
				"statusReportWait", "300000");
	}

	/**
	 * Saved automatic backup settings are shown on the save page and on the settings page next;
	 * the save leaves the running backup service running; an empty interval is refused.
	 */
	@Test
	public void h_autoBackup() throws Exception {
		String saved = secure("/auto.backup.save", "backupScheduleEnabled", "true", "backupIntervalMinutes", "120",
				"backupLifeSpanDays", "3", "runAtHour", "4", "runAtMinutes", "30", "runAtTodayTomorrow", "2");
		assertTrue(saved, saved.contains("Automatic backup is <b>on</b>, every 2 hours."));
		assertTrue(secure("/service.status").contains("<td>Scheduled backup</td><td>RUNNING</td>"));
		String page = secure("/auto.backup.home");
		assertTrue(page, page.contains("name=\"backupIntervalMinutes\" value=\"120\""));
		assertTrue(page, page.contains("name=\"runAtHour\" size=\"2\" value=\"4\""));
		assertTrue(page, page.contains("<option value=\"2\" selected=\"selected\">tomorrow</option>"));
		String empty = secure("/auto.backup.save", "backupScheduleEnabled", "true", "backupIntervalMinutes", "");
		assertTrue(empty, empty.contains("Every (minutes) must be a whole number from 1 to"));

		assertTrue(secure("/auto.backup.save", "backupIntervalMinutes", "60").contains("Automatic backup is <b>off</b>."));
	}

	/** A query shows its rows, a bad statement its error, and a change is refused to an admin below EXPERT. */
	@Test
	public void i_sql() throws Exception {
		assertTrue(secure("/sql.home").contains("MAILSERVERTYPE"));
		String rows = secure("/execute.sql", "query", "select id, name from mailservertype order by id", "maxResults", "2");
		assertTrue(rows, rows.contains("<tr><th>ID</th><th>NAME</th></tr>"));
		assertTrue(rows, rows.contains("<td>EXCHANGE2000</td>") && !rows.contains("<td>SBS2003</td>"));
		String bad = secure("/execute.sql", "query", "select nothing from nowhere");
		assertTrue(bad, bad.contains("<p class=\"error\">Table/View &#039;NOWHERE&#039; does not exist.</p>"));
		String update = secure("/execute.sql", "query", "delete from mailservertype", "backupBefore", "true");
		assertTrue(update, update.contains("Only SELECT commands are permitted"));
		assertTrue(secure("/execute.sql", "query", "select count(*) from mailservertype").contains("<td>7</td>"));
	}

	/** The database metadata, the Hibernate statistics with their queries, and one query's statistics. */
	@Test
	public void j_databaseStatistics() throws Exception {
		String page = secure("/db.stats.home");
		assertTrue(page, page.contains("<td>Apache Derby"));
		assertTrue(page, page.contains(">from Admin a</a>"));
		assertTrue(page, page.contains("<td>Heap memory</td>"));
		String query = secure("/db.stats.query", "q", "from Admin a");
		assertTrue(query, query.matches("(?s).*Runs:</td><td>[1-9].*"));
	}
}
