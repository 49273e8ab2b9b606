/*
 * Builds one Derby database from sql/create.xml once for the class, under a temporary folder set
 * up as both the working directory and the Derby home. The database is then checked through the
 * services that ServiceLocator returns. The tests run in name order and share that database and
 * the static DerbyService.DEFAULT_DB. Tests that switch DEFAULT_DB to another name set it back to
 * data in a finally block. Helpers load scripts from resources or build them inline, run the check
 * script, and count rows over JDBC. The tests cover the check statuses, saving and purging
 * entities, backup and restore, and the conditions, run-at phases and themes of the script runner.
 */
package com.fenmeto.everymail.journal.web.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenmeto.everymail.journal.domain.DomainObject;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.config.WebProperties;
import com.fenmeto.everymail.journal.web.db.sql.SqlScript;
import com.fenmeto.everymail.journal.web.domain.*;
import com.fenmeto.everymail.journal.web.util.DBStatus;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Calendar;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.metadata.ClassMetadata;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The database jobs on a database built by the shipped create script, as the first run builds it:
 * create, check, corruption, entities through the services' own queries, backup and restore; and
 * the script rules DerbyService applies. Derby and the .root folder live in a temporary folder.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DatabaseTest {

	/**
	 * Public static, so HotfixPackTest can reuse the service after it calls setUpRoot.
	 */
	public static DerbyService derby;

	@BeforeClass
	public static void setUpRoot() throws Exception {
		// A new temporary directory on each call, with an empty .root file in it; backupIsRestored
		// later finds the backups folder under Utils.getRootFile().
		File root = Files.createTempDirectory("dbtest").toFile();
		new File(root, ".root").createNewFile();
		System.setProperty("user.dir", root.getAbsolutePath());
		System.setProperty("derby.system.home", root.getAbsolutePath());
		// An empty properties stream, so no theme is set.
		WebProperties.getInstance().init(new ByteArrayInputStream(new byte[0]));
		derby = ServiceLocator.locate(DerbyService.class);
		// Set before createDB, so the create script builds the database named data.
		DerbyService.DEFAULT_DB = "data";
		assertTrue(derby.createDB(script("sql/create.xml")));
	}

	static SqlScript script(String resource) throws Exception {
		return SqlScript.loadScript(DatabaseTest.class.getClassLoader().getResourceAsStream(resource));
	}

	static SqlScript inline(String... statements) throws Exception {
		// Wraps the given statement elements in a single sql-script root; for example,
		// inline("<statement id='t'>X</statement>") loads "<sql-script><statement
		// id='t'>X</statement></sql-script>".
		StringBuilder xml = new StringBuilder("<sql-script>");
		for (String s : statements)
			xml.append(s);
		return SqlScript.loadScript(new ByteArrayInputStream(xml.append("</sql-script>").toString().getBytes("UTF-8")));
	}

	static DBStatus.DBSTATUS check() throws Exception {
		DBStatus status = new DBStatus();
		// The status is filled in by running check.xml against whichever database DEFAULT_DB names
		// right now.
		derby.updateDBStatus(status, script("sql/check.xml"));
		return status.getStatus();
	}

	/**
	 * Binds the values as parameters 1..n in order and returns the first column of the first row.
	 * It is meant for COUNT queries, which always return one row, so rs.next() is not checked.
	 * Each call opens a new connection and closes it in finally.
	 */
	static long count(String sql, Object... values) throws Exception {
		Connection conn = derby.getConnection();
		try {
			PreparedStatement statement = conn.prepareStatement(sql);
			for (int i = 0; i < values.length; i++)
				statement.setObject(i + 1, values[i]);
			ResultSet rs = statement.executeQuery();
			rs.next();
			return rs.getLong(1);
		} finally {
			conn.close();
		}
	}

	@Test
	public void missingDatabaseIsNotFoundAndCreatedOneChecksOk() throws Exception {
		// Points the check at a database that was never created; the finally block restores data
		// even if the assertion fails.
		DerbyService.DEFAULT_DB = "absent";
		try {
			assertEquals(DBStatus.DBSTATUS.NOT_FOUND, check());
		} finally {
			DerbyService.DEFAULT_DB = "data";
		}
		assertEquals(DBStatus.DBSTATUS.OK, check());
	}

	@Test
	public void droppedTableIsCorrupt() throws Exception {
		// A separate database, so dropping a table leaves data intact for the other tests.
		DerbyService.DEFAULT_DB = "damaged";
		try {
			assertTrue(derby.createDB(script("sql/create.xml")));
			assertEquals(DBStatus.DBSTATUS.OK, check());
			Connection conn = derby.getConnection();
			// Dropping a table the check script expects turns an OK status into CORRUPT.
			conn.createStatement().execute("DROP TABLE ExchangeSync.Recipient");
			conn.close();
			assertEquals(DBStatus.DBSTATUS.CORRUPT, check());
		} finally {
			DerbyService.DEFAULT_DB = "data";
		}
	}

	@Test
	public void everyEntitySavesAndLoads() throws Exception {
		DBService db = ServiceLocator.locate(DBService.class);
		Session session = db.openSession();
		try {
			// Goes through every mapped entity: save, clear, load, list, then delete, so the loop
			// leaves no rows behind.
			for (Object o : db.getFactory().getAllClassMetadata().values()) {
				ClassMetadata meta = (ClassMetadata) o;
				DomainObject entity = (DomainObject) meta.getMappedClass(org.hibernate.EntityMode.POJO).newInstance();
				// Entities with a string identifier get TEST set by hand; the rest are left to
				// their mapping's identifier handling.
				if ("string".equals(meta.getIdentifierType().getName()))
					entity.setId("TEST");
				Transaction tx = session.beginTransaction();
				DBService.save(session, entity);
				tx.commit();
				// Clearing empties Hibernate's session cache, so the load below reads the row back
				// from the database.
				session.clear();
				Object loaded = db.load(session, entity.getId(), entity.getClass());
				assertNotNull(meta.getEntityName(), loaded);
				assertTrue(meta.getEntityName(), db.list(session, (Class) entity.getClass()).size() > 0);
				tx = session.beginTransaction();
				session.delete(loaded);
				tx.commit();
			}
		} finally {
			DBService.closeSession(session);
		}
	}

	@Test
	public void archiveServerAndSeededRowsServeTheServices() throws Exception {
		DBService db = ServiceLocator.locate(DBService.class);
		Session session = db.openSession();
		try {
			assertNotNull(ServiceLocator.locate(GlobalService.class).loadGlobalSettings(session));
			assertNotNull(ServiceLocator.locate(AdminService.class).loadAdmin(session));
			// The create script seeds version 1.0, compared here with zero tolerance.
			assertEquals(1.0f, ServiceLocator.locate(VersionService.class).getDatabaseVersion(session), 0f);
			DiagnosticService diagnostics = ServiceLocator.locate(DiagnosticService.class);
			DiagnosticTest test = diagnostics.getFirstTest(session);
			// Four getNextTest steps from the first test reach the fifth, whose sequence must be 5
			// and whose class must load.
			for (int i = 1; i < 5; i++)
				test = diagnostics.getNextTest(session, test);
			assertEquals(5, test.getSequence());
			assertNotNull(Class.forName(test.getClassName()));
			assertNotNull(db.load(session, StoreProtocol.EWS, StoreProtocol.class));
			assertNotNull(db.load(session, "EXCHANGE2010EWS", MailServerType.class));

			// The default archive server the create script seeds, with its schedule: every hour at
			// the Unlimited rate, found by day and hour.
			ArchiveServer server = ServiceLocator.locate(ArchiveServerService.class).loadArchiveServer(session);
			assertEquals(7, server.getTransferSchedule().getDays().size());
			TransferService transfer = ServiceLocator.locate(TransferService.class);
			// Today's date moved to Sunday of the current week, at 13:00; the rate expected is
			// index 4, the fifth in listAllRates order.
			Calendar sunday = Calendar.getInstance();
			sunday.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			sunday.set(Calendar.HOUR_OF_DAY, 13);
			assertEquals(transfer.listAllRates(session).get(4), transfer.getCurrentTransferRate(session, server, sunday.getTime()));
		} finally {
			DBService.closeSession(session);
		}
	}

	@Test
	public void purgeMailboxRemovesWhatHangsOffIt() throws Exception {
		DBService db = ServiceLocator.locate(DBService.class);
		Session session = db.openSession();
		try {
			Transaction tx = session.beginTransaction();
			Mailbox box = new Mailbox();
			box.setName("purged");
			DBService.save(session, box);
			Mailbox member = new Mailbox();
			DBService.save(session, member);
			// Giving box members makes it a distribution list; the count below expects one
			// DistributionList row whose parentId is box's id.
			box.setMembers(Arrays.asList(member));
			Message message = new Message();
			message.setMailbox(box);
			DBService.save(session, message);
			Recipient recipient = new Recipient();
			recipient.setMessage(message);
			DBService.save(session, recipient);
			Contact contact = new Contact();
			contact.setMailbox(box);
			DBService.save(session, contact);
			// The purged mailbox as recipient of another mailbox's message
			Message other = new Message();
			other.setMailbox(member);
			DBService.save(session, other);
			Recipient received = new Recipient();
			received.setMessage(other);
			received.setMailbox(box);
			DBService.save(session, received);
			tx.commit();
			// Counted over JDBC after the commit, so the rows are really in the database.
			assertEquals(1, count("SELECT COUNT(*) FROM ExchangeSync.DistributionList WHERE parentId=?", box.getIdAsInt()));

			tx = session.beginTransaction();
			ServiceLocator.locate(MailboxService.class).purgeMailbox(session, box);
			tx.commit();
			// The purge removes box's messages and their recipients, its contacts and the mailbox
			// row. The recipient row on member's message stays, with its mailboxId set to NULL.
			assertEquals(0, count("SELECT COUNT(*) FROM ExchangeSync.Recipient WHERE ID=?", recipient.getIdAsInt()));
			assertEquals(0, count("SELECT COUNT(*) FROM ExchangeSync.Message WHERE mailboxId=?", box.getIdAsInt()));
			assertEquals(0, count("SELECT COUNT(*) FROM ExchangeSync.Contact WHERE mailboxId=?", box.getIdAsInt()));
			assertEquals(0, count("SELECT COUNT(*) FROM ExchangeSync.Mailbox WHERE ID=?", box.getIdAsInt()));
			assertEquals(1, count("SELECT COUNT(*) FROM ExchangeSync.Recipient WHERE ID=? AND mailboxId IS NULL", received.getIdAsInt()));
		} finally {
			DBService.closeSession(session);
		}
	}

	@Test
	public void backupIsRestored() throws Exception {
		BackupService backups = ServiceLocator.locate(BackupService.class);
		VersionService versions = ServiceLocator.locate(VersionService.class);
		// After the backup, the newest file in the backups folder, by last-modified time, is taken
		// as the one just written.
		backups.backup(versions.getCurrentVersion(), false, false);
		File backup = null;
		for (File f : new File(com.fenmeto.everymail.journal.util.Utils.getRootFile(), "backups").listFiles())
			if (backup == null || f.lastModified() > backup.lastModified())
				backup = f;
		assertTrue(backup.getName().endsWith(".backup"));

		Connection conn = derby.getConnection();
		// A row added after the backup; its absence after the restore shows the restore replaced
		// the data.
		conn.createStatement().executeUpdate("INSERT INTO ExchangeSync.Licence (licenceKey) VALUES ('after backup')");
		conn.close();
		assertEquals(1, count("SELECT COUNT(*) FROM ExchangeSync.Licence WHERE licenceKey='after backup'"));

		backups.restore(backup, false);
		assertEquals(0, count("SELECT COUNT(*) FROM ExchangeSync.Licence WHERE licenceKey='after backup'"));
		DBService db = ServiceLocator.locate(DBService.class);
		Session session = db.openSession();
		try {
			// Hibernate sessions opened after the restore can still read the seeded settings.
			assertNotNull(ServiceLocator.locate(GlobalService.class).loadGlobalSettings(session));
		} finally {
			DBService.closeSession(session);
		}
	}

	@Test
	public void scriptRules() throws Exception {
		// A separate rules database, so table T never touches data.
		DerbyService.DEFAULT_DB = "rules";
		try {
			// Table T starts with a single row, v = 5.
			assertTrue(derby.createDB(inline("<statement id='t'>CREATE TABLE T (v INT)</statement>",
				"<statement id='t5'>INSERT INTO T VALUES (5)</statement>")));
			// A statement runs when its check (bool/exists, integer/greaterthan, update count)
			// holds; checks run before the batch and are never members of it (a SELECT member
			// would fail the batch).
			derby.updateDB(inline(
				"<statement id='c1' dependent='true'>SELECT v FROM T WHERE v = 5</statement>",
				"<statement id='s1' depends='c1' type='bool' condition='exists' result='true'>INSERT INTO T VALUES (1)</statement>",
				"<statement id='s2' depends='c1' type='bool' condition='exists' result='false'>INSERT INTO T VALUES (2)</statement>",
				"<statement id='c2' dependent='true'>SELECT COUNT(*) FROM T</statement>",
				"<statement id='s3' depends='c2' type='integer' condition='greaterthan' result='0' mode='select'>INSERT INTO T VALUES (3)</statement>",
				"<statement id='c3' dependent='true'>UPDATE T SET v = 10 WHERE v = 5</statement>",
				"<statement id='s4' depends='c3' type='integer' condition='equal' result='1' mode='update'>INSERT INTO T VALUES (4)</statement>"), false);
			// Trace: c1 finds v = 5, so s1 (exists=true) inserts 1 and s2 (exists=false) does not
			// insert 2. c2 counts more than 0 rows, so s3 inserts 3. c3 changes 5 to 10 with an
			// update count of 1, so s4 inserts 4. That leaves 10, 1, 3 and 4.
			assertEquals(4, count("SELECT COUNT(*) FROM T WHERE v IN (1, 3, 4, 10)"));
			assertEquals(0, count("SELECT COUNT(*) FROM T WHERE v IN (2, 5)"));

			// runat: start runs only start statements, inline skips them, force runs all
			SqlScript runat = inline(
				"<statement id='a' runat='start'>INSERT INTO T VALUES (20)</statement>",
				"<statement id='b'>INSERT INTO T VALUES (21)</statement>");
			// Under RunAt.start only a runs, which gives one row of 20 and none of 21.
			derby.updateDB(runat, true, true, com.fenmeto.everymail.journal.web.db.sql.SqlStatement.RunAt.start, false);
			assertEquals(1, count("SELECT COUNT(*) FROM T WHERE v = 20"));
			assertEquals(0, count("SELECT COUNT(*) FROM T WHERE v = 21"));
			// Under RunAt.inline only b runs, so 20 still has a single row.
			derby.updateDB(runat, true, false, com.fenmeto.everymail.journal.web.db.sql.SqlStatement.RunAt.inline, false);
			assertEquals(1, count("SELECT COUNT(*) FROM T WHERE v = 20"));
			assertEquals(1, count("SELECT COUNT(*) FROM T WHERE v = 21"));
			// With the last argument true, a runs again under inline, and 20 now has two rows.
			derby.updateDB(runat, true, true, com.fenmeto.everymail.journal.web.db.sql.SqlStatement.RunAt.inline, true);
			assertEquals(2, count("SELECT COUNT(*) FROM T WHERE v = 20"));

			// theme: a themed statement runs only under its own theme
			WebProperties.getInstance().init(new ByteArrayInputStream("theme=blue".getBytes()));
			derby.updateDB(inline(
				"<statement id='x' theme='blue'>INSERT INTO T VALUES (30)</statement>",
				"<statement id='y' theme='red'>INSERT INTO T VALUES (31)</statement>"), false);
			assertEquals(1, count("SELECT COUNT(*) FROM T WHERE v = 30"));
			assertEquals(0, count("SELECT COUNT(*) FROM T WHERE v = 31"));
		} finally {
			// Resets the properties to empty, so the blue theme does not carry over into other
			// tests.
			WebProperties.getInstance().init(new ByteArrayInputStream(new byte[0]));
			DerbyService.DEFAULT_DB = "data";
		}
	}

}
