/*
 * Applies hotfix packs from the folder named by the hotfix.packs system property to the database
 * that DatabaseTest.setUpRoot builds, after recording the application version as 1.53. Packs are
 * copied into the update folder and HotfixService.processUpdates applies them. The outcome is read
 * from the backup, update and processed folders, from each pack's HotFix row and from the database
 * version. The two tests share this state and run in name order, so b_ runs after a_ has raised
 * the version to 1.87.
 */
package com.fenmeto.everymail.journal.web.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.util.Utils;
import com.fenmeto.everymail.journal.web.bean.status.HotfixStatus;
import com.fenmeto.everymail.journal.web.domain.HotFix;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.hibernate.Session;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Hotfix packs the build made from the hotfix folders, applied as the start-up applies them
 * (HotfixService.processUpdates with a backup and the database's version) to a database made by
 * the create script and taken back to the 1.53 baseline, as an older install has it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HotfixPackTest {

	static HotfixService hotfixes;
	static VersionService versions;

	@BeforeClass
	public static void setUpDatabase() throws Exception {
		DatabaseTest.setUpRoot();
		hotfixes = ServiceLocator.locate(HotfixService.class);
		versions = ServiceLocator.locate(VersionService.class);
		// The 1.53 baseline that the packs are compared against.
		versions.updateApplicationVersion(1.53f);
	}

	static void drop(String pack) throws Exception {
		File packs = new File(System.getProperty("hotfix.packs"));
		// Files.copy without options refuses to replace an existing file, so each pack can be
		// dropped only once.
		Files.copy(new File(packs, pack).toPath(), new File(Utils.getUpdatePath(), pack).toPath());
	}

	static HotFix record(String id) throws Exception {
		Session session = ServiceLocator.locate(DBService.class).openSession();
		try {
			// session.get returns null when no HotFix row exists, which is how the skipped pack is
			// detected.
			return (HotFix) session.get(HotFix.class, id);
		} finally {
			session.close();
		}
	}

	@Test
	public void a_newerPackIsAppliedAfterABackup() throws Exception {
		Connection conn = DatabaseTest.derby.getConnection();
		// Empties the table, so the five rows counted afterwards can only come from the pack.
		conn.createStatement().executeUpdate("DELETE FROM ExchangeSync.DiagnosticTest");
		conn.close();
		drop("h20080729.fix");

		// true asks for a backup first. The asserts then check the single backup file, the emptied
		// update folder, the pack in the processed folder, its succeeded record and the new
		// version.
		assertTrue(hotfixes.processUpdates(true, versions.getDatabaseVersion()).isHotfixesApplied());

		assertEquals(5, DatabaseTest.count("SELECT COUNT(*) FROM ExchangeSync.DiagnosticTest"));
		assertEquals(1, new File(Utils.getBackupPath()).list().length);
		assertEquals(0, new File(Utils.getUpdatePath()).list().length);
		assertTrue(new File(Utils.getProcessedUpdatePath(), "h20080729.fix").exists());
		assertTrue(record("h20080729.fix").isSucceeded());
		assertEquals(1.87f, versions.getDatabaseVersion(), 0.001f);
	}

	@Test
	public void b_olderPackIsSkippedAndFailingPackRecorded() throws Exception {
		drop("h20080722.fix");
		drop("h20090330ews.fix");
		// a pack whose library cannot be loaded
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(Utils.getUpdatePath(), "h20080804.fix")));
				ZipFile pack = new ZipFile(new File(System.getProperty("hotfix.packs"), "h20080804.fix"))) {
			for (ZipEntry entry : Collections.list(pack.entries())) {
				zip.putNextEntry(new ZipEntry(entry.getName()));
				IOUtils.copy(pack.getInputStream(entry), zip);
			}
			zip.putNextEntry(new ZipEntry("broken.jar"));
			zip.write("not a jar".getBytes("US-ASCII"));
		}

		// false: no backup is made this time.
		hotfixes.processUpdates(false, versions.getDatabaseVersion());

		assertFalse(record("h20080804.fix").isSucceeded());
		// The pack older than the installed level is skipped and leaves no HotFix row.
		assertNull(record("h20080722.fix"));
		HotFix failed = record("h20090330ews.fix");
		assertFalse(failed.isSucceeded());
		// The version stays at 1.87, because neither the failed packs nor the skipped pack moved
		// it.
		assertEquals(1.87f, versions.getDatabaseVersion(), 0.001f);
		// Flushed before the error flag is read.
		HotfixStatus.getInstance().flush();
		assertTrue(HotfixStatus.getInstance().isHotfixError());
	}
}
