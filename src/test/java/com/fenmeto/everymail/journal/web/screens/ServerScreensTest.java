/*
 * Drives the server-setup screens of a running program over HTTP. start builds a temporary mail
 * store shared by a WebDAV server, an in-memory LDAP directory and an archive server, then creates
 * the program's database with the admin password. Each test first logs in on a new session, then
 * posts to actions through secure, ajax or submit, and asserts on the returned HTML or ajax text.
 * IDs of saved records are read back out of pages with find, then passed to edit, test and delete
 * actions. All tests share one program and one database.
 */
package com.fenmeto.everymail.journal.web.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenmeto.everymail.journal.archive.ArchiveServerStandIn;
import com.fenmeto.everymail.journal.web.WebAppProcess;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import exchange.WebDavExchangeStandIn;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * From behind the licence gate: the server, setup wizard, directory, archive,
 * transfer schedule, credential, journaling and timer screens of the running program, with the
 * connection tests against the WebDAV, directory and archive stand-ins.
 */
public class ServerScreensTest {

	/**
	 * The loopback address as text, for example 127.0.0.1. It is posted as the host in the
	 * connection tests and is also expected in page text, such as the saved directory server
	 * message and the journaling summary.
	 */
	private static final String LOOPBACK = InetAddress.getLoopbackAddress().getHostAddress();

	private static WebAppProcess app;
	private static WebDavExchangeStandIn exchange;
	private static InMemoryDirectoryServer directory;
	private static ArchiveServerStandIn archive;
	/**
	 * The port returned by start, posted as the port of the Exchange connection, login and wizard
	 * tests.
	 */
	private static int exchangePort;
	/**
	 * Shared by the WebDAV server and the EWS login test, which posts this folder's file URI as
	 * its host.
	 */
	private static File store;

	@BeforeClass
	public static void start() throws Exception {
		store = Files.createTempDirectory("store").toFile();
		new File(store, "administrator/Inbox").mkdirs();
		// The EWS stand-in's logins, on the same store
		Files.write(new File(store, "users.properties").toPath(), "administrator=Secret1\n".getBytes());
		// Serves the same store with the same administrator login that users.properties lists.
		exchange = new WebDavExchangeStandIn(store, "administrator", "Secret1");
		exchangePort = exchange.start(0);
		// The directory's actual port is read back later with getListenPort.
		directory = ldap.InMemoryDirectory.start("stubs/directory.ldif", 0);
		// Holds the login archive/secret and the domain example.com, which f_archiveServer tests
		// and then reads back from the domains call.
		archive = new ArchiveServerStandIn(0, "archive", "secret", Arrays.asList("example.com"), Collections.emptyList());
		archive.start();
		app = new WebAppProcess();
		app.awaitInitialised();
		// The password set here, admin, is the one logIn posts.
		assertEquals("OK", WebAppProcess.ajaxText(app.post("db.create.ajax.syn", "pass", "admin")));
	}

	@AfterClass
	public static void stop() throws Exception {
		if (app != null) {
			app.stop();
		}
		exchange.stop();
		directory.shutDown(true);
		archive.stop();
	}

	/** A new browser session, logged in. */
	private static void logIn() throws Exception {
		// Replaces the session before logging in, so form state held in one test's session is not
		// seen by the next.
		app.newSession();
		app.post("login.syn", "username", "admin", "password", "admin");
	}

	/** Runs a mapped action from behind the gate with the given fields, as name, value pairs. */
	private static String secure(String action, String... fields) throws Exception {
		return app.secure(action, fields);
	}

	private static String ajax(String action, String... fields) throws Exception {
		return WebAppProcess.ajaxText(secure(action, fields));
	}

	/**
	 * DOTALL lets .*? cross line breaks, so the pattern can join a table cell to a link later in
	 * the page. The method returns the first group. For example,
	 * "simple\\.example\\.com</td>.*?id=(\\d+)" gives the id from the first link after that cell.
	 * No match fails the test with the pattern and the page.
	 */
	private static String find(String regex, String page) {
		Matcher m = Pattern.compile(regex, Pattern.DOTALL).matcher(page);
		assertTrue(regex + " in " + page, m.find());
		return m.group(1);
	}

	/**
	 * Posts the page's form to the action as a browser would: its text and hidden fields, ticked
	 * boxes and selected options, with the given name, value pairs put in place of the fields of
	 * that name (a null value leaves the field out).
	 */
	private static String submit(String action, String page, String... changes) throws Exception {
		ArrayList<String> fields = new ArrayList<String>();
		List<String> changed = new ArrayList<String>();
		// Names are at even indices and values at odd ones, so this collects only the names that
		// are being replaced.
		for (int i = 0; i < changes.length; i += 2) {
			changed.add(changes[i]);
		}
		// The first alternative matches text, hidden, password and checkbox inputs whose name
		// comes before their value. Its groups are 1 type, 2 name, 3 value and 4 the rest of the
		// tag. The second matches a select, with group 5 its name and group 6 its options. Inputs
		// of other types, or with value before name, are never posted.
		Matcher m = Pattern.compile("<input type=\"(text|hidden|password|checkbox)\"[^>]*?name=\"([^\"]+)\"[^>]*?value=\"([^\"]*)\"([^>]*)>"
				+ "|<select name=\"([^\"]+)\"[^>]*>(.*?)</select>", Pattern.DOTALL).matcher(page);
		while (m.find()) {
			String name = m.group(2) != null ? m.group(2) : m.group(5);
			// Replaced fields are skipped here and added later from changes. Checkboxes without
			// checked after their value are skipped as a browser would skip them.
			if (changed.contains(name) || ("checkbox".equals(m.group(1)) && !m.group(4).contains("checked"))) {
				continue;
			}
			// For an input, both option matchers run on an empty string and never find anything.
			// For a select, the selected option wins, then the first option. A select with no
			// options yields null and is left out.
			Matcher option = Pattern.compile("<option value=\"([^\"]*)\"[^>]*?selected").matcher(m.group(2) != null ? "" : m.group(6));
			Matcher first = Pattern.compile("<option value=\"([^\"]*)\"").matcher(m.group(2) != null ? "" : m.group(6));
			String value = m.group(2) != null ? m.group(3) : option.find() ? option.group(1) : first.find() ? first.group(1) : null;
			if (value != null) {
				// Undoes these three HTML entities, so the value posted is the text the field
				// shows.
				fields.addAll(Arrays.asList(name, value.replace("&amp;", "&").replace("&#034;", "\"").replace("&#039;", "'")));
			}
		}
		// Changes are added after the form's own fields. A repeated name is posted once per pair.
		// A null value posts nothing, so for example "purges[0]", null sends the form as if that
		// box were unticked.
		for (int i = 0; i < changes.length; i += 2) {
			if (changes[i + 1] != null) {
				fields.addAll(Arrays.asList(changes[i], changes[i + 1]));
			}
		}
		return app.secure(action, fields.toArray(new String[fields.size()]));
	}

	/** Add a mail server, edit it and delete it; the overview shows each change. */
	@Test
	public void a_serverOverview() throws Exception {
		logIn();
		secure("/add.server.save", "name", "Simple", "host", "simple.example.com", "port", "143", "protocol", "IMAP");
		String home = secure("/server.home");
		// Reads the new server's id from the edit link that follows its host cell.
		String id = find("simple\\.example\\.com</td>.*?edit\\.server\\.form\\.syn\\?id=(\\d+)", home);
		assertTrue(home, home.contains("simple.example.com"));
		String edit = secure("/edit.server.form", "id", id);
		assertTrue(edit, edit.contains("value=\"simple.example.com\"") && edit.contains("value=\"IMAP\" selected=\"selected\""));
		// Posting with an id changes that server instead of adding one, which is why the old host
		// must be gone from the overview.
		secure("/add.server.save", "id", id, "name", "Simple", "host", "renamed.example.com", "port", "993", "protocol", "IMAP");
		home = secure("/server.home");
		assertTrue(home, home.contains("renamed.example.com") && !home.contains("simple.example.com"));
		assertTrue(secure("/mail.server.detail", "id", id).contains("name=\"host\" id=\"host\" value=\"renamed.example.com\""));
		secure("/delete.server", "id", id);
		assertFalse(secure("/server.home").contains("renamed.example.com"));
	}

	/** Pick a type, save the server's details, its domains and its journal mailbox. */
	@Test
	public void b_setUpMailServer() throws Exception {
		logIn();
		assertTrue(secure("/setup.start").contains("mail.server.setup.syn"));
		assertTrue(secure("/mail.server.setup", "yes", "false").contains("Set up a mail server now?"));
		assertTrue(secure("/mail.server.type.select").contains("value=\"EXCHANGE2003\""));
		secure("/mail.server.type.select", "mailServerTypeId", "EXCHANGE2003");
		String detail = secure("/mail.server.detail", "new", "true");
		assertTrue(detail, detail.contains("name=\"path\" id=\"path\" value=\"/exchange\""));
		String saved = secure("/mail.server.detail.save", "mailServerTypeId", "EXCHANGE2003", "name", "Detail", "host", "detail.example.com",
				"port", "80", "path", "exchange", "active", "true");
		assertTrue(saved, saved.contains("<h2>Mail server saved</h2>"));
		String id = find("mail\\.server\\.domain\\.syn\\?id=(\\d+)", saved);
		// allDomains is posted twice, once per domain. Only b.example.com is selected, so only it
		// is marked archived.
		String domains = secure("/mail.server.domain.save", "id", id, "allDomains", "a.example.com", "allDomains", "b.example.com",
				"selectedDomains", "b.example.com");
		assertTrue(domains, domains.contains("<li>a.example.com</li>") && domains.contains("<li>b.example.com (archived)</li>"));
		secure("/mail.server.journal.save", "id", id, "journalMailbox", "journal@b.example.com", "internalOnly", "false",
				"allDomains", "b.example.com", "selectedDomains", "b.example.com");
		String journal = secure("/mail.server.journal");
		assertTrue(journal, journal.contains("value=\"journal@b.example.com\"") && journal.contains("value=\"false\" selected=\"selected\""));
		assertTrue(journal, journal.contains("value=\"b.example.com\" checked=\"checked\"") && !journal.contains("a.example.com"));
		String edit = secure("/mail.server.detail.edit", "id", id);
		assertTrue(edit, edit.contains("MS Exchange 2003") && edit.contains("value=\"detail.example.com\""));
		assertTrue(secure("/synchronize.now", "yes", "false").contains("<h2>Synchronize now</h2>"));
	}

	/** The connection and credential tests of a mail server against the WebDAV and EWS stand-ins. */
	@Test
	public void c_testMailServerConnection() throws Exception {
		logIn();
		String port = String.valueOf(exchangePort);
		assertEquals("ACK", ajax("/exchange.connection.ajax", "host", LOOPBACK, "port", port, "path", "/exchange", "secure", "false"));
		assertEquals("ACK", ajax("/socket.connection.test.ajax", "host", LOOPBACK, "port", port));
		// Ends with the field name "pass". The value is appended separately so it can be swapped
		// for a wrong one below, which must not answer ACK.
		String[] login = { "host", LOOPBACK, "port", port, "path", "/exchange", "secure", "false", "mailServerTypeId", "EXCHANGE2003",
				"fba", "false", "user", "administrator", "domain", "EXAMPLE", "mailbox", "administrator", "pass" };
		ArrayList<String> good = new ArrayList<String>(Arrays.asList(login));
		good.add("Secret1");
		assertEquals("ACK", ajax("/exchange.authentication.ajax", good.toArray(new String[good.size()])));
		good.set(good.size() - 1, "wrong");
		assertFalse(ajax("/exchange.authentication.ajax", good.toArray(new String[good.size()])).equals("ACK"));
		// EWS: the login user's own mailbox, none named
		assertEquals("ACK", ajax("/exchange.authentication.ajax", "host", store.toURI().toString(), "port", "443", "secure", "true",
				"mailServerTypeId", "EXCHANGE2007EWS", "user", "administrator", "domain", "EXAMPLE", "pass", "Secret1"));
	}

	/**
	 * The wizard step by step to a saved mail server and directory server, SSL left unticked;
	 * domains looked up on the way; the directory servers saved again and on to journaling.
	 */
	@Test
	public void d_setupWizard() throws Exception {
		logIn();
		// The wizard steps depend on each other within this one session. For example, the label
		// "Wizard" is posted only at step 3, yet it appears after the save.
		assertTrue(secure("/setup.wizard.start").contains("setup.wizard.step1.syn?edit=true"));
		assertTrue(secure("/setup.wizard.step1", "edit", "true").contains("1. Mail server type"));
		String step2 = secure("/setup.wizard.step2", "mailServerTypeId", "EXCHANGE2007");
		assertTrue(step2, step2.contains("value=\"My Mail Server\""));
		secure("/setup.wizard.step3", "mailServerLabel", "Wizard", "mailServerHost", LOOPBACK, "mailServerProtocol", "EXCHANGE",
				"mailServerOwaPort", String.valueOf(exchangePort), "mailServerOwaPath", "/exchange", "mailServerEnabled", "true",
				"mailServerOwaFormBasedAuth", "false");
		assertEquals("ACK", ajax("/exchange.form.authentication.ajax", "user", "administrator", "pass", "Secret1", "domain", "EXAMPLE", "fba", "false"));
		secure("/setup.wizard.step3a", "otbUsername", "administrator", "otbPassword", "Secret1", "otbDomain", "example.com");
		String step4 = secure("/setup.wizard.step4");
		// Step 4 offers 389 for the first directory server row, and step 5 replaces it with the
		// in-memory directory's real port.
		assertTrue(step4, step4.contains("name=\"ldapServer[0].directoryServerPort\" id=\"port0\" value=\"389\""));
		String p = "ldapServer[0].";
		String step5 = secure("/setup.wizard.step5", p + "directoryServerPort", String.valueOf(directory.getListenPort()),
				p + "directoryServerEnabled", "true", p + "directoryLinkAuthenticator", "true", p + "useDirectoryAuthenticatorDomain", "true");
		assertTrue(step5, step5.contains("5. Journaling"));
		String domains = ajax("/mail.server.form.domains.ajax");
		assertTrue(domains, domains.contains("example.com"));
		String saved = secure("/setup.wizard.save", "journalMailbox", "journal@example.com", "journalLinkAuthenticator", "true",
				"mailServerJournalActive", "true", "allDomains", "example.com", "selectedDomains", "example.com", p + "directoryServerEnabled", "true",
				p + "directoryLinkAuthenticator", "true", p + "useDirectoryAuthenticatorDomain", "true");
		assertTrue(saved, saved.contains("<h2>Exchange setup saved</h2>"));
		String home = secure("/server.home");
		assertTrue(home, home.contains("<td>Wizard</td>") && home.contains("<td>My Directory Server</td>"));
		String id = find("<td>Wizard</td>.*?id=(\\d+)", home);
		assertTrue(ajax("/mail.server.selected.domains.ajax", "id", id).contains("example.com"));
		assertTrue(ajax("/mail.server.domains.ajax", "id", id).contains("example.org"));
		// Reopens step 4 in edit mode for the saved server and posts its form back unchanged. The
		// page that comes back is then posted as the step 5 form.
		String ldapSaved = submit("/setup.wizard.ldap.server.save", secure("/setup.wizard.step4", "edit", "true", "mailServerId", id));
		String journaling = submit("/setup.wizard.step5", ldapSaved);
		assertTrue(journaling, journaling.contains("Directory servers: " + LOOPBACK + ":" + directory.getListenPort()));
		assertTrue(journaling, journaling.contains("name=\"mailServerOwaSSL\" value=\"true\" />"));
	}

	/** Add, test, edit and delete a directory server against the in-memory directory. */
	@Test
	public void e_directoryServer() throws Exception {
		logIn();
		String port = String.valueOf(directory.getListenPort());
		assertTrue(secure("/ldap.server").contains("Active Directory"));
		// The credential is saved first so its id can be given as the directory server's
		// domainAuthenticatorId.
		secure("/authenticator.save", "domain", "example.com", "username", "administrator", "password", "Secret1");
		String auth = find("<td>example.com</td>\\s*<td>administrator</td>.*?id=(\\d+)", secure("/authenticator.home"));
		String saved = secure("/ldap.server.save", "name", "Directory", "host", LOOPBACK, "port", port, "protocol", "ACTIVE_DIRECTORY",
				"enabled", "true", "domainAuthenticatorId", auth);
		assertTrue(saved, saved.contains("Directory server Directory (" + LOOPBACK + ") saved."));
		String id = find("<td>Directory</td>.*?ldap\\.server\\.syn\\?id=(\\d+)", secure("/server.home"));
		assertEquals("ACK", ajax("/ldap.server.status.ajax", "id", id));
		String[] login = { "host", LOOPBACK, "port", port, "protocol", "ACTIVE_DIRECTORY", "user", "administrator", "domain", "example.com",
				"rootPath", "", "pass", "Secret1" };
		assertEquals("ACK", ajax("/ldap.authentication.ajax", login));
		// Changes the array's last value, the password, so the same login is retried with a wrong
		// password.
		login[login.length - 1] = "wrong";
		assertFalse(ajax("/ldap.authentication.ajax", login).equals("ACK"));
		assertTrue(secure("/ldap.server", "id", id).contains("value=\"" + port + "\""));
		secure("/ldap.server.delete", "id", id);
		assertFalse(secure("/server.home").contains("<td>Directory</td>"));
	}

	/** The archive server and its proxy saved, its connection and credentials tested, its domains read. */
	@Test
	public void f_archiveServer() throws Exception {
		logIn();
		String port = String.valueOf(archive.getPort());
		assertTrue(secure("/archive.server").contains("<h2>Archive server</h2>"));
		String[] server = { "protocol", "HTTP", "host", LOOPBACK, "port", port, "entry", "/service", "authUser", "archive", "authPass", "secret" };
		assertEquals("ACK", ajax("/archive.connection.ajax", server));
		assertEquals("ACK", ajax("/archive.authentication.ajax", server));
		// The ArrayList constructor copies the elements, so changing server's password below
		// leaves save with the good one.
		ArrayList<String> save = new ArrayList<String>(Arrays.asList(server));
		server[server.length - 1] = "wrong";
		assertTrue(ajax("/archive.authentication.ajax", server).contains("Authentication failed"));
		// The server's fields, followed by its name and active flag, are saved together.
		save.addAll(Arrays.asList("name", "Stand-in", "active", "true"));
		assertTrue(secure("/archive.server.save", save.toArray(new String[save.size()])).contains("Archive server Stand-in"));
		assertTrue(secure("/archive.server").contains("value=\"" + port + "\""));
		assertTrue(secure("/archive.server.domains.ajax").contains("<domain>example.com</domain>"));
		secure("/archive.server.proxy.save", "proxyHost", "proxy.example.com", "proxyPort", "3128");
		assertTrue(secure("/archive.server.proxy").contains("value=\"proxy.example.com\""));
		assertTrue(secure("/setup.now", "yes", "false").contains("Set up the mail server now?"));
		assertTrue(secure("/archive.server.domain").contains("archive.server.domains.ajax.syn"));
	}

	/** A rate and an hour of the transfer schedule changed and shown again. */
	@Test
	public void g_transferSchedule() throws Exception {
		logIn();
		String page = secure("/transfer.schedule");
		// Reads the numeric value of the High option, so the test does not depend on how the
		// levels are numbered.
		String high = find("<option value=\"(\\d+)\" ?>High</option>", page);
		// Only rate1 and the first hour, h1-0, change. Every other field is posted as the page
		// showed it.
		String saved = submit("/transfer.schedule.save", page, "rate1", "128", "h1-0", high);
		assertTrue(saved, saved.contains("The transfer schedule was saved."));
		page = secure("/transfer.schedule");
		assertTrue(page, page.contains("<option value=\"128\" selected=\"selected\">128</option>"));
		assertEquals(high, find("name=\"h1-0\">.*?<option value=\"(\\d+)\" selected", page));
		// The next hour, h1-1, was posted unchanged and must not have become High.
		assertFalse(high.equals(find("name=\"h1-1\">.*?<option value=\"(\\d+)\" selected", page)));
	}

	/** Credentials added, edited and deleted. */
	@Test
	public void h_authenticators() throws Exception {
		logIn();
		secure("/authenticator.save", "domain", "creds.example.com", "username", "keeper", "password", "pw");
		String home = secure("/authenticator.home");
		String id = find("<td>keeper</td>.*?authenticator\\.edit\\.syn\\?id=(\\d+)", home);
		assertTrue(home, home.contains("<td>keeper</td>"));
		assertTrue(secure("/authenticator.edit", "id", id).contains("value=\"creds.example.com\""));
		// Saving with the id changes the username of that credential instead of adding another
		// one.
		secure("/authenticator.save", "id", id, "domain", "creds.example.com", "username", "renamed", "password", "pw");
		assertTrue(secure("/authenticator.home").contains("<td>renamed</td>"));
		secure("/authenticator.delete", "id", id);
		assertFalse(secure("/authenticator.home").contains("<td>renamed</td>"));
	}

	/** Journaling and public-folder settings of the first server saved through the session forms. */
	@Test
	public void i_journalingAndPublicFolders() throws Exception {
		logIn();
		// Adds a server so that the journaling form has a row 0 to set.
		secure("/add.server.save", "name", "Journaling", "host", "journaling.example.com", "port", "80", "protocol", "EXCHANGE");
		String home = secure("/journaling.home");
		// The null drops purges[0] from the post, so the saved page must show it unticked.
		String saved = submit("/journaling.save", home, "envelopes[0]", "true", "purges[0]", null, "internalOnlys[0]", "true");
		assertTrue(saved, saved.contains("<h2>Journaling saved</h2>"));
		home = secure("/journaling.home");
		assertTrue(home, home.contains("name=\"envelopes[0]\" value=\"true\" checked=\"checked\""));
		assertFalse(home, home.contains("name=\"purges[0]\" value=\"true\" checked=\"checked\""));
		// The path is posted without a leading slash, and the page shows it with one.
		submit("/public.folder.save", secure("/public.folder.home"), "path[0]", "Public Folders/Archive", "actives[0]", "true");
		String folders = secure("/public.folder.home");
		assertTrue(folders, folders.contains("value=\"/Public Folders/Archive\"") && folders.contains("name=\"actives[0]\" value=\"true\" checked=\"checked\""));
	}

	/** The synchronizer timers saved, with their schedules and next run times shown. */
	@Test
	public void j_synchronizerTimers() throws Exception {
		logIn();
		String page = secure("/synchronization.timer");
		// 3600000 ms is the 1 hour interval, and 11:30 PM comes back as 23:30.
		String saved = submit("/synchronization.timer.save", page, "journalSynchronizeInterval", "3600000", "journalSynchronizeStartHour", "11",
				"journalSynchronizeStartMinute", "30", "journalSynchronizeStartAMPM", "PM", "journalSynchronizeStartTodayTomorrow", "TODAY");
		assertTrue(saved, saved.contains("<td>Journal</td><td>1 Hour(s)</td>") && saved.contains(" 23:30</td>"));
		assertTrue(secure("/synchronization.timer").contains("<option value=\"3600000\" selected=\"selected\">1 hour</option>"));
	}
}
