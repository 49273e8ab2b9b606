package com.fenmeto.everymail.journal.web.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenmeto.everymail.journal.archive.ArchiveServerStandIn;
import com.fenmeto.everymail.journal.payload.payload.result.SystemMessageResult;
import com.fenmeto.everymail.journal.web.WebAppProcess;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * From behind the licence gate, on the running program: logs, system messages, maintenance mode,
 * application services, caches, raw properties, protocol adapters, threads and diagnostics. They
 * run in name order on one program: later tests find the archive server that b_systemMessages
 * saves and the services that d_servicesStopStart starts. The restart runs last, as it ends the
 * session the others run in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MaintenanceScreensTest {

	private static final String LICENCE = "<h2>Licence</h2>";

	private static WebAppProcess app;

	@BeforeClass
	public static void start() throws Exception {
		app = new WebAppProcess();
		app.createDatabaseAndLogIn("admin");
	}

	@AfterClass
	public static void stop() throws Exception {
		if (app != null) {
			app.stop();
		}
	}

	private static String securePost(String action, List<String> fields) throws Exception {
		return app.secure(action, fields.toArray(new String[fields.size()]));
	}


	private static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">(?:<!\\[CDATA\\[)?(.*?)(?:\\]\\]>)?</" + name + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	private static String journal() throws IOException {
		return new String(Files.readAllBytes(new File(app.root, "logs/journal.log").toPath()), "UTF-8");
	}

	private static int count(String text, String part) {
		int n = 0;
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
			n++;
		}
		return n;
	}

	/** The log folder lists journal.log, which downloads plain and zipped; the event log purges; the tail reads on. */
	@Test
	public void a_logs() throws Exception {
		String home = app.secure("/log.home");
		assertTrue(home, home.contains("download.log.syn?log=journal.log") && home.contains("download.log.zip.syn?log=journal.log"));
		String plain = app.secure("/download.log", "log", "journal.log");
		assertTrue(plain.contains("Initialising ServiceService"));
		String zipped = app.secure("/download.log.zip", "log", "journal.log");
		assertTrue(zipped.startsWith("PK") && zipped.contains("journal.log"));
		// removed once sent, which may be just after the client has read it all
		File zip = new File(app.root, "logs/journal.log.zip");
		for (int i = 0; i < 50 && zip.exists(); i++) {
			Thread.sleep(100);
		}
		assertFalse(zip.exists());
		// the event log's first row dates the install on the about page, which needs the licence row
		// that the licence page stores even for a key it refuses
		app.post("init.licence.save.syn", "licenceKey", "none");
		assertFalse(app.secure("/about.home").contains("Installed:</td><td></td>"));
		app.secure("/log.purge");
		assertTrue(app.secure("/about.home").contains("Installed:</td><td></td>"));

		String tail = app.secure("/event.log.tail.ajax", "position", "0");
		long position = Long.parseLong(tag(tail, "position"));
		String data = new String(Base64.getMimeDecoder().decode(tag(tail, "logdata")));
		assertTrue(data, data.length() > 0 && data.length() <= 2048 && journal().contains(data.trim()));
		long end = position + Long.parseLong(tag(tail, "length"));
		String next = app.secure("/event.log.tail.ajax", "position", String.valueOf(end));
		assertEquals(next, end, Long.parseLong(tag(next, "position")));
		assertTrue(next, journal().contains(new String(Base64.getMimeDecoder().decode(tag(next, "logdata")))));
	}

	/** Saved settings start the check, which records the archive server's message; it is read, then deleted. */
	@Test
	public void b_systemMessages() throws Exception {
		SystemMessageResult notice = new SystemMessageResult();
		notice.setId(3);
		notice.setSummary("Archive upgrade");
		notice.setMessage("The archive restarts at noon");
		notice.setDateRecorded(new Date());
		notice.setImportance(SystemMessageResult.Importance.HIGH);
		ArchiveServerStandIn archive = new ArchiveServerStandIn(0, "archive", "secret", Collections.<String>emptyList(), Arrays.asList(notice));
		archive.start();
		try {
			// archive server 1, as its screens create and save it
			app.secure("/archive.server");
			securePost("/archive.server.save", Arrays.asList("active", "true", "protocol", "HTTP", "name", "Archive",
					"host", InetAddress.getLoopbackAddress().getHostAddress(), "port", String.valueOf(archive.getPort()),
					"entry", "/service", "authUser", "archive", "authPass", "secret"));

			assertTrue(securePost("/system.message.save", Arrays.asList("markAsRead", "true")).contains("settings were saved"));
			String off = app.secure("/system.message.home");
			assertTrue(off, !off.contains("name=\"checkEnabled\" value=\"true\" checked") && off.contains("name=\"markAsRead\" value=\"true\" checked"));
			Thread.sleep(1000);
			securePost("/system.message.save", Arrays.asList("checkEnabled", "true"));
			String home = app.secure("/system.message.home");
			for (long end = System.currentTimeMillis() + 60000; !home.contains("Archive upgrade") && System.currentTimeMillis() < end; home = app.secure("/system.message.home")) {
				Thread.sleep(500);
			}
			assertTrue(home, home.contains("Archive upgrade") && home.contains("name=\"checkEnabled\" value=\"true\" checked"));
			Matcher id = Pattern.compile("system.message.read.syn\\?id=(\\d+)").matcher(home);
			assertTrue(id.find());

			String read = app.secure("/system.message.read", "id", id.group(1));
			assertTrue(read, read.contains("The archive restarts at noon"));
			assertFalse(app.secure("/system.message.home").contains("Archive upgrade"));
			String all = app.secure("/system.message.home", "all", "true");
			assertTrue(all, all.contains("Archive upgrade") && all.contains("<td>yes</td>"));

			app.secure("/system.message.delete", "id", id.group(1));
			assertFalse(app.secure("/system.message.home", "all", "true").contains("Archive upgrade"));
		} finally {
			archive.stop();
		}
	}

	/** With no maintenance key accepted, the mode is refused with its message and stays off. */
	@Test
	public void c_maintenanceRefused() throws Exception {
		String refused = securePost("/maintenance.save", Arrays.asList("key", "abcde-fghij-klmno-pqrst-uvwxy"));
		assertTrue(refused, refused.contains("The maintenance key was not accepted.") && refused.contains("Maintenance mode is off."));
		assertTrue(app.secure("/maintenance.home").contains("Maintenance mode is off."));
	}

	/** The services stop and start again, as their status shows. */
	@Test
	public void d_servicesStopStart() throws Exception {
		String before = app.secure("/service.status");
		assertTrue(before, before.contains("<td>Scheduled backup</td><td>") && before.contains("<td>System messages</td><td>"));
		assertTrue(app.secure("/service.stop").contains(LICENCE));
		assertTrue(app.secure("/service.status").contains("<td>System messages</td><td>STOPPED</td>"));
		assertTrue(app.secure("/service.start").contains(LICENCE));
		assertTrue(systemMessagesRunning());
	}

	/** Whether the status page shows the system message service running within 10 s: its thread sets the flag once it runs. */
	private static boolean systemMessagesRunning() throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(200)) {
			if (app.secure("/service.status").contains("<td>System messages</td><td>RUNNING</td>")) {
				return true;
			}
		}
		return false;
	}

	/** The caches flush and the services resume. */
	@Test
	public void e_flushCaches() throws Exception {
		assertTrue(app.secure("/cache.flush.home").contains("cache.flush.syn"));
		assertTrue(app.secure("/cache.flush").contains("The caches were flushed."));
		assertTrue(systemMessagesRunning());
	}

	/** Every property is posted back as the page shows it, with one changed, which the next page shows. */
	@Test
	public void f_rawProperties() throws Exception {
		String home = app.secure("/all.config.home");
		Matcher m = Pattern.compile("<td>([^<]+)</td><td><input type=\"text\" size=\"60\" name=\"([^\"]+)\" value=\"([^\"]*)\"/>").matcher(home);
		List<String> fields = new ArrayList<String>();
		while (m.find()) {
			assertEquals(m.group(1), m.group(2));
			fields.add(m.group(2));
			fields.add(m.group(2).equals("system.message.wait") ? "700000" : m.group(3).replace("&amp;", "&"));
		}
		assertTrue(home, fields.contains("service.port") && fields.contains("system.message.wait"));
		assertTrue(securePost("/all.config.save", fields).contains("The application properties were saved."));
		String after = app.secure("/all.config.home");
		assertTrue(after, after.contains("name=\"system.message.wait\" value=\"700000\""));
		assertTrue(after.contains("name=\"service.port\" value=\"" + fields.get(fields.indexOf("service.port") + 1) + "\""));
	}

	/** Each protocol's adapter is posted back in pairs, with one changed, which the next page shows. */
	@Test
	public void g_protocolAdapters() throws Exception {
		String home = app.secure("/system.edit");
		Matcher m = Pattern.compile("name=\"(store|transfer|ldap)Id\" value=\"([^\"]+)\"/></td>\\s*<td><input type=\"text\" size=\"80\" name=\"\\w+\" value=\"([^\"]*)\"").matcher(home);
		List<String> fields = new ArrayList<String>();
		List<String> original = new ArrayList<String>();
		while (m.find()) {
			boolean changed = m.group(2).equals("POP3");
			for (List<String> list : Arrays.asList(fields, original)) {
				list.addAll(Arrays.asList(m.group(1) + "Id", m.group(2), m.group(1) + "Adapter", changed && list == fields ? " example.Pop3Adapter " : m.group(3)));
			}
		}
		assertTrue(home, fields.contains("HTTP") && fields.contains("POP3"));
		assertTrue(securePost("/system.edit.save", fields).contains("The protocol adapters were saved."));
		assertTrue(app.secure("/system.edit").contains("name=\"storeAdapter\" value=\"example.Pop3Adapter\""));
		securePost("/system.edit.save", original);
	}

	/** The thread list names the system message check, whose trace shows; killing it interrupts its wait, so it checks again. */
	@Test
	public void h_threads() throws Exception {
		assertTrue(app.secure("/thread.home").contains("thread.list.ajax.syn"));
		String list = app.secure("/thread.list.ajax");
		Matcher m = Pattern.compile("<thread><id>(\\d+)</id><name>SystemMessageSynchronizer</name>").matcher(list);
		assertTrue(list, m.find());
		String trace = WebAppProcess.ajaxText(app.secure("/thread.view.ajax", "id", m.group(1)));
		assertTrue(trace, trace.contains("SimpleSynchronizer$Syncher.run") && trace.contains("<br/>"));
		int checks = count(journal(), "Checking for new system messages");
		assertEquals("ACK", WebAppProcess.ajaxText(app.secure("/thread.kill.ajax", "id", m.group(1))));
		for (long end = System.currentTimeMillis() + 10000; count(journal(), "Checking for new system messages") == checks && System.currentTimeMillis() < end;) {
			Thread.sleep(200);
		}
		assertEquals(checks + 1, count(journal(), "Checking for new system messages"));
	}

	/** The tests are listed, and run one after another from the first, each with its result. */
	@Test
	public void i_diagnostics() throws Exception {
		String home = app.secure("/diagnostics.home");
		assertTrue(home, home.contains("Database Integrity Check") && home.contains("Mailbox Access Check"));
		List<String> results = new ArrayList<String>();
		String sequence = "";
		do {
			String answer = app.secure("/run.diagnostic.ajax", "sequence", String.valueOf(sequence));
			results.add(tag(answer, "result"));
			assertTrue(home.contains("id=\"result" + tag(answer, "id") + "\""));
			String message = new String(Base64.getMimeDecoder().decode(tag(answer, "message")));
			assertTrue(answer, tag(answer, "result").equals("SUCCESS") || message.length() > 0);
			sequence = tag(answer, "nextseq");
		} while (sequence != null);
		assertEquals(5, results.size());
		assertEquals("SUCCESS", results.get(0));
	}

	/** The restart, through the process controller, brings the web application back. */
	@Test
	public void j_serviceRestart() throws Exception {
		try {
			app.secure("/service.restart");
		} catch (IOException closedByTheRestart) {
			// the web server stops while it answers
		}
		assertTrue(journal().contains("Remote Process RESTART Issued"));
		long end = System.currentTimeMillis() + 120000;
		while (true) {
			try {
				if (app.get("").contains("<h2>Log in</h2>")) {
					break;
				}
			} catch (IOException notYet) {
				// down while it restarts
			}
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(500);
		}
	}
}
