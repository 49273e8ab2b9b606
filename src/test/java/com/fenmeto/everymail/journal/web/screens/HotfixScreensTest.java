/*
 * Starts the web application once for the class through WebAppProcess, creating its database and
 * logging in as admin. After the test it stops the application if it started. The one test walks
 * the hotfix screens in order over HTTP: an upload that is refused, a pack applied with a backup,
 * a second pack whose apply is not acknowledged, the list and detail pages, ignoring the failed
 * pack, and retrying the applied one.
 */
package com.fenmeto.everymail.journal.web.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenmeto.everymail.journal.web.WebAppProcess;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * From behind the licence gate: upload, apply, list, show, ignore and retry hotfix packs the
 * build made, on the running program.
 */
public class HotfixScreensTest {

	private static WebAppProcess app;

	@BeforeClass
	public static void start() throws Exception {
		app = new WebAppProcess();
		app.createDatabaseAndLogIn("admin");
	}

	@AfterClass
	public static void stop() throws Exception {
		// app stays null if the WebAppProcess constructor throws, and then there is nothing to
		// stop.
		if (app != null) {
			app.stop();
		}
	}

	private static File pack(String name) {
		return new File(System.getProperty("hotfix.packs"), name);
	}

	@Test
	public void uploadApplyListShowIgnoreRetry() throws Exception {
		File notAPack = Files.createTempFile("notes", ".txt").toFile();
		// A plain text file is not a pack, so the upload page reports it as refused.
		assertTrue(app.upload("test.secure?action=/hotfix.upload", notAPack).contains("The upload was refused"));

		assertTrue(app.upload("test.secure?action=/hotfix.upload", pack("h20080729.fix")).contains("Apply the uploaded hotfix"));
		// With backup=true, the backups folder holds exactly one file afterwards.
		assertEquals("ACK", WebAppProcess.ajaxText(app.secure("/hotfix.ajax", "backup", "true", "force", "true")));
		assertEquals(1, new File(app.root, "backups").list().length);

		app.upload("test.secure?action=/hotfix.upload", pack("h20090330ews.fix"));
		// Applying the second pack with force does not return ACK.
		assertFalse("ACK".equals(WebAppProcess.ajaxText(app.secure("/hotfix.ajax", "backup", "false", "force", "true"))));

		String list = app.secure("/hotfix.home");
		assertTrue(list, list.contains("h20080729.fix") && list.contains("<span class=\"error\">Failed</span>"));
		assertTrue(app.secure("/hotfix.detail", "id", "h20080729.fix").contains("Succeeded:</td><td>yes"));

		// Marks the failed pack as ignored, which the list then shows as Failed (ignored).
		app.secure("/hotfix.ignore", "id", "h20090330ews.fix", "ignore", "true");
		assertTrue(app.secure("/hotfix.home").contains("Failed (ignored)"));

		// Retrying the pack that already succeeded, without a backup, is acknowledged.
		assertEquals("ACK", WebAppProcess.ajaxText(app.secure("/hotfix.retry.ajax", "id", "h20080729.fix", "backup", "false")));
	}
}
