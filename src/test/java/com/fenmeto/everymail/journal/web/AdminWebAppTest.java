package com.fenmeto.everymail.journal.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The start-up, first-run, licence and login jobs of the admin web application, through the running
 * program over HTTP, in the order a new installation meets them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdminWebAppTest {

	private static final String BOOT = "<h2>Starting</h2>";
	private static final String FIRST_RUN = "<h2>First run</h2>";
	private static final String LOGIN = "<h2>Log in</h2>";
	private static final String LICENCE = "<h2>Licence</h2>";

	private static WebAppProcess app;

	@BeforeClass
	public static void start() throws Exception {
		app = new WebAppProcess();
	}

	@AfterClass
	public static void stop() throws Exception {
		if (app != null) {
			app.stop();
		}
	}

	/** The boot page until the system is initialised, then the first-run page for a missing database. */
	@Test
	public void a_startUpGate() throws Exception {
		while (true) {
			boolean booting = "NACK".equals(WebAppProcess.ajaxText(app.get("system.initialised.ajax.syn")));
			String page = app.get("status.home.syn");
			boolean stillBooting = "NACK".equals(WebAppProcess.ajaxText(app.get("system.initialised.ajax.syn")));
			if (booting && stillBooting) {
				assertTrue(page, page.contains(BOOT));
			}
			if (!stillBooting) {
				break;
			}
			Thread.sleep(200);
		}
		String root = app.get("");
		assertTrue(root, root.contains(FIRST_RUN));
	}

	/** Create the database with a password from the first-run page, then log in with it. */
	@Test
	public void b_firstRunCreateAndLogIn() throws Exception {
		assertEquals("OK", WebAppProcess.ajaxText(app.post("db.create.ajax.syn", "pass", "s3cret")));
		assertTrue(app.get("").contains(LOGIN));
		String after = app.post("login.syn", "username", "admin", "password", "s3cret");
		assertTrue(after, after.contains(LICENCE));
	}

	/** A backup of that database, uploaded and restored on the first-run page of a new installation, as the latest backup and by name. */
	@Test
	public void c_restoreInitialBackup() throws Exception {
		assertEquals("ACK", WebAppProcess.ajaxText(app.post("db.initial.backup.ajax.syn")));
		File[] backups = new File(app.root, "backups").listFiles();
		assertTrue(backups != null && backups.length > 0);
		// a sound database is not replaced by its backup
		assertEquals("NACK", WebAppProcess.ajaxText(app.post("db.restore.last.good.ajax.syn")));
		WebAppProcess other = new WebAppProcess();
		try {
			other.awaitInitialised();
			assertTrue(other.get("").contains(FIRST_RUN));
			String uploaded = other.upload("initial.backup.upload.syn", backups[0]);
			assertTrue(uploaded, uploaded.contains("Uploaded <b>" + backups[0].getName() + "</b>"));
			assertEquals("OK", WebAppProcess.ajaxText(other.post("db.restore.last.good.ajax.syn")));
			assertTrue(other.get("").contains(LOGIN));
			assertEquals("ACK", WebAppProcess.ajaxText(other.post("db.initial.restore.ajax.syn", "file", backups[0].getName())));
			String root = other.get("");
			assertTrue(root, root.contains(LOGIN));
		} finally {
			other.stop();
		}
	}

	/** Logged in but unlicensed, every page is the licence page, which refuses a wrong key and an empty one. */
	@Test
	public void d_licenceGateStands() throws Exception {
		app.newSession();
		app.post("login.syn", "username", "admin", "password", "s3cret");
		assertTrue(app.get("status.home.syn").contains(LICENCE));
		String wrong = app.post("init.licence.save.syn", "licenceKey", "ABCDE-FGHIJ-KLMNO-PQRST-UVWXY");
		assertTrue(wrong, wrong.contains("The key was not accepted."));
		String empty = app.post("init.licence.save.syn", "licenceKey", "");
		assertTrue(empty, empty.contains("The key was not accepted."));
		assertTrue(app.get("status.home.syn").contains(LICENCE));
	}

	/** From behind the gate: the licence page of a licensed admin refuses a key that is no licence key. */
	@Test
	public void e_licenceSaveBehindTheGate() throws Exception {
		String page = app.post("test.secure", "action", "/licence.save", "licenceKey", "ABCDE-FGHIJ-KLMNO-PQRST-UVWXY");
		assertTrue(page, page.contains("The key was not accepted."));
	}

	/** A wrong password is refused; logging out leads back to the login page; the session check answers. */
	@Test
	public void f_loginLogoutSessionCheck() throws Exception {
		app.newSession();
		String refused = app.post("login.syn", "username", "admin", "password", "wrong");
		assertTrue(refused, refused.contains("Login refused"));
		assertEquals("NACK", WebAppProcess.ajaxText(app.secure("/session.check.ajax")));
		// the licence check comes first, so without a licence the call gets the licence page
		assertTrue(app.get("session.check.ajax.syn").contains(LICENCE));

		app.post("login.syn", "username", "admin", "password", "s3cret");
		assertEquals("ACK", WebAppProcess.ajaxText(app.secure("/session.check.ajax")));
		String out = app.get("logout.syn");
		assertTrue(out, out.contains(LOGIN));
		assertEquals("NACK", WebAppProcess.ajaxText(app.secure("/session.check.ajax")));
	}

	/**
	 * Every mapped action answers, the gated ones with the licence page. The
	 * first-run database actions are left out: they run without login and change the database.
	 */
	@Test
	public void g_everyMappingResolves() throws Exception {
		String config = new String(Files.readAllBytes(new File("044_web/src/main/webapp/WEB-INF/struts-config.xml").toPath()), "UTF-8");
		Matcher m = Pattern.compile("<action path=\"([^\"]+)\" type=\"([^\"]+)\"").matcher(config);
		int count = 0;
		while (m.find()) {
			count++;
			Class<?> type = Class.forName(m.group(2));
			if (m.group(1).startsWith("/db.")) {
				continue;
			}
			app.newSession();
			String page = app.get(m.group(1).substring(1) + ".syn");
			if (AuthenticatedAction.class.isAssignableFrom(type) && !ignoresLicence(type)) {
				assertTrue(m.group(1) + ": " + page, page.contains(LICENCE));
			}
			assertFalse(m.group(1) + ": " + page, page.contains("<h2>Error</h2>"));
		}
		assertEquals(222, count);
	}

	private static boolean ignoresLicence(Class<?> type) throws Exception {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod("ignoreLicence");
				m.setAccessible(true);
				return (Boolean) m.invoke(type.newInstance());
			} catch (NoSuchMethodException inherited) {
				// look further up
			}
		}
		return false;
	}
}
