/*
 * Runs each synchronizer job end to end against a shared ArchiveServerStandIn, a database root and
 * a temporary store folder, all built once in the class setup. Each test opens its own Hibernate
 * session into the session field and saves mail servers, mailboxes and sources through the
 * mailServer, mailbox and source helpers inside a transaction. It then starts a synchronizer or
 * the application services and polls the database, the store folder or the archive until the
 * expected effect shows or the loop bound runs out. The @After step stops every synchronizer and
 * closes that session. Database rows and archived messages carry over between tests, so archive
 * counts are read before each start and some tests switch their server off at the end.
 */
package com.fenmeto.everymail.journal.web.synchronize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenmeto.everymail.journal.archive.ArchiveServerStandIn;
import com.fenmeto.everymail.journal.config.ApplicationProperties;
import com.fenmeto.everymail.journal.config.ServiceSettings;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.payload.payload.result.SystemMessageResult;
import com.fenmeto.everymail.journal.web.controller.ajax.AuthenticatedAjaxAction;
import com.fenmeto.everymail.journal.web.controller.ajax.ContactSynchronizerPauseAjaxAction;
import com.fenmeto.everymail.journal.web.controller.ajax.ContactSynchronizerStartAjaxAction;
import com.fenmeto.everymail.journal.web.controller.ajax.ContactSynchronizerWakeAjaxAction;
import com.fenmeto.everymail.journal.web.domain.ArchiveServer;
import com.fenmeto.everymail.journal.web.domain.DomainAuthenticator;
import com.fenmeto.everymail.journal.web.domain.ExcludedFolder;
import com.fenmeto.everymail.journal.web.domain.GlobalSettings;
import com.fenmeto.everymail.journal.web.domain.ImportSource;
import com.fenmeto.everymail.journal.web.domain.LdapProtocol;
import com.fenmeto.everymail.journal.web.domain.LdapServer;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.domain.MailServerType;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizer;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizerTask;
import com.fenmeto.everymail.journal.web.model.ArchiveServerService;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.DatabaseTest;
import com.fenmeto.everymail.journal.web.model.GlobalService;
import com.fenmeto.everymail.journal.web.model.ImportService;
import com.fenmeto.everymail.journal.web.model.MailboxService;
import com.fenmeto.everymail.journal.web.model.ServiceService;
import com.fenmeto.everymail.journal.web.model.SynchronizerService;
import com.fenmeto.everymail.journal.web.model.Synchronizers;
import com.fenmeto.everymail.journal.web.model.UserService;
import com.fenmeto.everymail.journal.web.synchronize.factory.MailSynchronizerFactory;
import com.fenmeto.everymail.journal.web.synchronize.task.MailboxSynchronizeTask;

import exchange.WebDavExchangeStandIn;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The synchronizer jobs as the Start buttons run them: SynchronizerService starts the synchronizer,
 * its factory finds the work, and it goes from the EWS store stand-in (a folder written here), the
 * in-memory directory or an import folder to the archive server stand-in. Also the control actions
 * with the boot step's resume, and the application services' mailbox delete round.
 */
public class MailSynchronizerTest {

	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	/**
	 * One archive for all tests, whose message numbers keep growing across tests.
	 */
	private static ArchiveServerStandIn archive;
	/**
	 * Root of the mail store: each mailbox address is a subfolder holding folder paths of .eml
	 * files, and users.properties beside them lists the logins.
	 */
	private static File store;
	/**
	 * Opened by each test itself, then closed by stop after the test.
	 */
	private Session session;

	@BeforeClass
	public static void startArchiveAndDatabase() throws Exception {
		// Port 0 at construction, with the real port read back by getPort below; the login
		// archive/secret matches the archive server record, and example.com is the domain of every
		// test address.
		archive = new ArchiveServerStandIn(0, "archive", "secret", Collections.singletonList("example.com"),
				Collections.<SystemMessageResult>emptyList());
		archive.start();
		DatabaseTest.setUpRoot();
		store = temp.newFolder("store");
		// Gives the password secret to backup, journal, import and gone, the usernames the
		// mailServer helper and the WebDAV test log in with.
		Files.write(new File(store, "users.properties").toPath(), "backup=secret\njournal=secret\nimport=secret\ngone=secret\n".getBytes(StandardCharsets.US_ASCII));

		// A local session, so the setup rows are committed and closed here rather than held by the
		// session field.
		Session session = ServiceLocator.locate(DBService.class).openSession();
		try {
			Transaction tx = session.beginTransaction();
			ArchiveServerService archiveService = ServiceLocator.locate(ArchiveServerService.class);
			// Points the stored archive server record at the running archive: HTTP on the loopback
			// address, its port and entry, and the same login passed to its constructor.
			ArchiveServer server = archiveService.loadArchiveServer(session);
			server.setProtocol(archiveService.loadProtocol(session, "HTTP"));
			server.setHost("127.0.0.1");
			server.setPort(archive.getPort());
			server.setEntry(ArchiveServerStandIn.ENTRY);
			server.setAuthUser("archive");
			server.setAuthPass("secret");
			server.setActive(true);
			// Short waits, as the timer screen would set them
			GlobalSettings settings = ServiceLocator.locate(GlobalService.class).loadGlobalSettings(session);
			settings.setMailServerSynchronizeInterval(500);
			settings.setJournalSynchronizeInterval(500);
			settings.setContactSynchronizeInterval(500);
			settings.setImportSynchronizeInterval(500);
			settings.setLdapSynchronizeInterval(500);
			// Junk and Archive/Old are excluded; the first test expects mail under them to be
			// skipped while Archive itself is still sent.
			for (String name : new String[] { "Junk", "Archive/Old" }) {
				ExcludedFolder excluded = new ExcludedFolder(name);
				// Each excluded folder is tied to the global settings before it is saved.
				excluded.setGlobalSettings(settings);
				DBService.save(session, excluded);
			}
			tx.commit();
		} finally {
			DBService.closeSession(session);
		}
	}

	@AfterClass
	public static void stopArchive() throws Exception {
		archive.stop();
	}

	/**
	 * Ends any synchronizer a test started, so the next test begins with none running, then closes
	 * the test's session.
	 */
	@After
	public void stop() throws Exception {
		Synchronizers.getInstance().stopAll();
		DBService.closeSession(session);
	}

	@Test
	public void oneTimeBackupArchivesTheMailboxWithoutExcludedFolders() throws Exception {
		String address = "jane@example.com";
		// Five messages in three folders: two sit in the excluded Junk and Archive/Old folders.
		write(address, "Inbox/m1.eml", "Kept one");
		write(address, "Inbox/m2.eml", "Kept two");
		write(address, "Junk/m3.eml", "Excluded");
		write(address, "Archive/m4.eml", "Kept three");
		write(address, "Archive/Old/m5.eml", "Excluded old");
		session = ServiceLocator.locate(DBService.class).openSession();
		Transaction tx = session.beginTransaction();
		MailServer mailServer = mailServer("backup");
		Mailbox mailbox = mailbox(mailServer, address);
		tx.commit();

		// Read before the start, because messages archived by earlier tests stay; subjects(stored)
		// then returns only the new ones.
		int stored = archive.getMessageCount();
		start(MailSynchronizer.class);

		Mailbox saved = null;
		// Polls up to 600 times at 100 ms, about one minute; session.clear drops the cached
		// Mailbox so each get reads the row the synchronizer thread wrote.
		for (int i = 0; i < 600 && (saved == null || !saved.isArchived()); i++) {
			Thread.sleep(100);
			session.clear();
			saved = (Mailbox) session.get(Mailbox.class, mailbox.getId());
		}
		// The expected list is the sorted subjects, so Kept three comes before Kept two whatever
		// order the archive stored them in.
		assertTrue("the mailbox was not archived", saved.isArchived());
		// Archive is sent: excluding Archive/Old excludes only that folder
		assertEquals("[Kept one, Kept three, Kept two]", subjects(stored).toString());
	}

	/** Before a task runs, the factory drops it when its mailbox is switched off or its server gone or inactive, and only then */
	@Test
	public void queuedBackupTasksAreDroppedForASwitchedOffMailboxOrAGoneOrInactiveServer() throws Exception {
		// Five mailboxes, one per case: kept on an active server, offline on an inactive one,
		// orphan with no server, off with sync false, and journal with sync false but set as the
		// journal of kept's server.
		session = ServiceLocator.locate(DBService.class).openSession();
		Transaction tx = session.beginTransaction();
		Mailbox kept = mailbox(mailServer("backup"), "kept@example.com");
		kept.setTransferred(true);
		MailServer inactive = mailServer("backup");
		inactive.setActive(false);
		Mailbox offline = mailbox(inactive, "offline@example.com");
		Mailbox orphan = mailbox(null, "orphan@example.com");
		Mailbox off = mailbox(kept.getMailServer(), "off@example.com");
		off.setSync(false);
		// The journal mailbox is collected whatever its sync flag
		Mailbox journal = mailbox(kept.getMailServer(), "offjournal@example.com");
		journal.setSync(false);
		kept.getMailServer().setJournal(journal);
		tx.commit();

		List<ISynchronizerTask> tasks = new ArrayList<ISynchronizerTask>();
		// The tasks go in this order, and the assertions expect kept then journal, so verifyTasks
		// keeps the order of the tasks it keeps.
		for (Mailbox mailbox : new Mailbox[] { kept, offline, orphan, off, journal }) {
			tasks.add(new MailboxSynchronizeTask(mailbox));
		}
		// verifyTasks returns the kept tasks as a list that replaces the input list.
		tasks = new MailSynchronizerFactory().verifyTasks(tasks);
		assertEquals(2, tasks.size());
		assertEquals(kept.getId(), ((MailboxSynchronizeTask) tasks.get(0)).getMailboxId());
		assertEquals(journal.getId(), ((MailboxSynchronizeTask) tasks.get(1)).getMailboxId());
		// Its mailbox has no mail in the store, so it is not for the other tests
		tx = session.beginTransaction();
		// Switches the server off rather than deleting it, so later synchronizer runs skip both
		// mailboxes.
		kept.getMailServer().setActive(false);
		tx.commit();
	}

	@Test
	public void journalMessagesAreArchivedThenDeletedFromTheJournalMailbox() throws Exception {
		String address = "journal@example.com";
		write(address, "Inbox/j1.eml", "Journal one");
		write(address, "Inbox/j2.eml", "Journal two");
		session = ServiceLocator.locate(DBService.class).openSession();
		Transaction tx = session.beginTransaction();
		MailServer mailServer = mailServer("journal");
		Mailbox journal = mailbox(mailServer, address);
		// With the mailbox set as the server's journal and journal delete switched on, the helper
		// below expects the inbox to be emptied and the messages removed after archiving.
		mailServer.setJournal(journal);
		mailServer.setJournalDelete(true);
		// No envelope: the messages pass the journal filter through their recipients' mailboxes
		mailServer.setEnvelopeJournalingEnabled(false);
		tx.commit();

		assertJournalArchivedThenDeleted(journal, "[Journal one, Journal two]");
	}

	/**
	 * Starts the journal synchronizer, which must send the journal mailbox's inbox to the archive
	 * (these subjects), then delete it from the store and the mailbox's messages from the database.
	 */
	private void assertJournalArchivedThenDeleted(Mailbox journal, String subjects) throws Exception {
		// Count taken before the start so only this journal run's messages are compared.
		int stored = archive.getMessageCount();
		start(JournalSynchronizer.class);

		// The inbox already holds the written messages, so list() gives an array; the loop waits,
		// up to about one minute, for it to become empty.
		File inbox = new File(new File(store, journal.getMailbox()), "Inbox");
		for (int i = 0; i < 600 && inbox.list().length > 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(0, inbox.list().length);
		assertEquals(subjects, subjects(stored).toString());
		// Clears the session so the count query sees the rows after the synchronizer removed them;
		// the expected count is zero Message rows for this mailbox.
		session.clear();
		assertEquals(0L, ((Number) session.createQuery("select count(m) from Message m where m.mailbox.id = :id")
				.setParameter("id", journal.getId()).uniqueResult()).longValue());
	}

	/** The journal over WebDAV: an Exchange 2003 server on the WebDAV stand-in */
	@Test
	public void journalOverWebDavIsArchivedThenDeletedFromTheJournalMailbox() throws Exception {
		String address = "davjournal@example.com";
		// Exchange 2003 envelope journal reports: the envelope (sender, subject, id, recipients) is the body
		for (String n : new String[] { "one", "two" }) {
			// Each report goes under Inbox in the address's folder; its body repeats the sender,
			// subject, id and recipient lines that the envelope headers carry.
			File report = new File(new File(store, address), "Inbox/" + n + ".eml");
			report.getParentFile().mkdirs();
			Files.write(report.toPath(), ("From: Ann <ann@partner.org>\r\nTo: " + address + "\r\nSubject: WebDAV " + n
					+ "\r\nMessage-ID: <" + n + "@partner.org>\r\n\r\nSender: ann@partner.org\r\nSubject: WebDAV " + n
					+ "\r\nMessage-Id: <" + n + "@partner.org>\r\nRecipients:\r\n" + address + "\r\n").getBytes(StandardCharsets.US_ASCII));
		}
		// The login's own mailbox, which the WebDAV connect opens
		new File(store, "journal").mkdirs();
		// Serves the store folder with the login journal/secret, which users.properties also
		// lists; start(0) returns the port it listens on.
		WebDavExchangeStandIn exchange = new WebDavExchangeStandIn(store, "journal", "secret");
		int port = exchange.start(0);
		try {
			session = ServiceLocator.locate(DBService.class).openSession();
			Transaction tx = session.beginTransaction();
			MailServer mailServer = mailServer("journal");
			// Replaces the type, host and port set by mailServer with the WebDAV server type, the
			// loopback address and the started port, under the /exchange path and without a secure
			// connection.
			mailServer.setMailServerType((MailServerType) session.get(MailServerType.class, "EXCHANGE2003"));
			mailServer.setHost("127.0.0.1");
			mailServer.setPort(port);
			mailServer.setExchangeMailboxPath("/exchange");
			mailServer.setSecure(false);
			Mailbox journal = mailbox(mailServer, address);
			mailServer.setJournal(journal);
			mailServer.setJournalDelete(true);
			tx.commit();

			assertJournalArchivedThenDeleted(journal, "[WebDAV one, WebDAV two]");
		} finally {
			// Stops the synchronizers before the server they read from, here as well as in @After.
			Synchronizers.getInstance().stopAll();
			exchange.stop();
		}
	}

	/** The user create service's first round creates the archive account of a mailbox whose job is due */
	@Test
	public void userCreateRoundCreatesAPendingUserOnTheArchive() throws Exception {
		// The application settings object is shared, so the old schedule is kept and put back in
		// finally.
		ServiceSettings settings = ApplicationProperties.getInstance().getSettings();
		String[] schedule = settings.getUserCreateSchedule();
		settings.setUserCreateSchedule(new String[] { "0" });
		ServiceService services = ServiceLocator.locate(ServiceService.class);
		try {
			session = ServiceLocator.locate(DBService.class).openSession();
			Transaction tx = session.beginTransaction();
			Mailbox mailbox = mailbox(mailServer("backup"), "pending@example.com");
			ServiceLocator.locate(GlobalService.class).loadGlobalSettings(session).setStatusReportingOn(false);
			tx.commit();
			// The job is created after the commit, through the test's session, so the first user
			// create round finds the mailbox's job.
			ServiceLocator.locate(UserService.class).createUserCreateJob(session, mailbox, true);

			// Starts all application services, then waits up to 300 times 100 ms for the archive
			// to hold the account.
			services.startApplicationServices(session);
			for (int i = 0; i < 300 && archive.getUser("pending@example.com") == null; i++) {
				Thread.sleep(100);
			}
			assertTrue("no archive account", archive.getUser("pending@example.com") != null);
		} finally {
			// Stops the services within 10000 ms even when the assertion failed, then restores the
			// schedule.
			services.stopApplicationServices(10000L);
			settings.setUserCreateSchedule(schedule);
		}
	}

	/** The scheduled backup service writes a backup to backups/ when its run time comes, by default at 2:00 */
	@Test
	public void scheduledBackupWritesABackupWhenItsTimeComes() throws Exception {
		// %tT formats hours, minutes and seconds and %<tL reuses the same argument for
		// milliseconds.
		assertEquals("02:00:00.000", String.format("%tT.%<tL", ServiceSettings.DEFAULT_BACKUP_RUN_AT));
		ServiceSettings settings = ApplicationProperties.getInstance().getSettings();
		Date runAt = settings.getBackupRunAt();
		// The run time is set one second ahead so the backup falls due during the wait below.
		settings.setBackupRunAt(new Date(System.currentTimeMillis() + 1000L));
		// The backups folder is under the working directory, not the temporary folder.
		File backups = new File(System.getProperty("user.dir"), "backups");
		ServiceService services = ServiceLocator.locate(ServiceService.class);
		try {
			session = ServiceLocator.locate(DBService.class).openSession();
			Transaction tx = session.beginTransaction();
			ServiceLocator.locate(GlobalService.class).loadGlobalSettings(session).setStatusReportingOn(false);
			tx.commit();

			services.startApplicationServices(session);
			// list() returns null while the folder does not exist, so both null and empty keep the
			// loop waiting.
			for (int i = 0; i < 600 && (backups.list() == null || backups.list().length == 0); i++) {
				Thread.sleep(100);
			}
			assertEquals(1, backups.list().length);
		} finally {
			// A longer stop limit, 60000 ms, than the other service tests, before restoring the
			// run time.
			services.stopApplicationServices(60000L);
			settings.setBackupRunAt(runAt);
		}
	}

	/** Stop (as at shutdown) ends a journal task that is between index rounds */
	@Test
	public void finishEndsAJournalTaskPartWay() throws Exception {
		String address = "busy@example.com";
		// Forty messages, so one task has many index rounds to work through.
		for (int i = 0; i < 40; i++) {
			write(address, "Inbox/b" + i + ".eml", "Busy " + i);
		}
		session = ServiceLocator.locate(DBService.class).openSession();
		Transaction tx = session.beginTransaction();
		MailServer mailServer = mailServer("journal");
		mailServer.setJournal(mailbox(mailServer, address));
		tx.commit();

		ServiceSettings settings = ApplicationProperties.getInstance().getSettings();
		int max = settings.getIndexMaxMessages();
		// With at most one message per index round, the 40 messages take many rounds, leaving room
		// for finish to arrive part way.
		settings.setIndexMaxMessages(1);
		try {
			int stored = archive.getMessageCount();
			ISynchronizer sync = start(JournalSynchronizer.class);
			// Waits, polling every 50 ms, until the first message reaches the archive, so the task
			// is known to be running.
			for (int i = 0; i < 600 && archive.getMessageCount() == stored; i++) {
				Thread.sleep(50);
			}
			// finish asks the synchronizer to end; waitForFinish allows up to 20 seconds before
			// isAlive is checked.
			sync.finish();
			sync.waitForFinish(20000L);
			assertFalse("the journal task did not end", sync.isAlive());
		} finally {
			// Restores the shared setting and switches the server off even when the test failed.
			settings.setIndexMaxMessages(max);
			// Its leftover messages are not for the other tests
			tx = session.beginTransaction();
			mailServer.setActive(false);
			tx.commit();
		}
	}

	@Test
	public void contactsOfAMailboxReachTheArchive() throws Exception {
		String address = "carl@example.com";
		// A contact card is a properties file under the mailbox's Contacts folder.
		File card = new File(new File(store, address), "Contacts/ann.properties");
		card.getParentFile().mkdirs();
		Files.write(card.toPath(), "displayName=Ann Lee\nfirstName=Ann\nlastName=Lee\nemail1=ann@partner.org\n".getBytes(StandardCharsets.US_ASCII));
		session = ServiceLocator.locate(DBService.class).openSession();
		Transaction tx = session.beginTransaction();
		mailbox(mailServer("backup"), address).setTransferred(true);
		tx.commit();

		start(ContactSynchronizer.class);
		// getContacts returns null until anything has been stored for the address.
		for (int i = 0; i < 600 && archive.getContacts(address) == null; i++) {
			Thread.sleep(100);
		}
		// Only the card's email1 value is checked, through the first stored contact.
		assertEquals("ann@partner.org", archive.getContacts(address).get(0).getContactEmail());
	}

	@Test
	public void directoryUsersAndListsBecomeMailboxesCreatedOnTheArchive() throws Exception {
		// Loads the directory entries from the LDIF file and listens on a port chosen at start,
		// read back with getListenPort.
		InMemoryDirectoryServer directory = ldap.InMemoryDirectory.start("stubs/directory.ldif", 0);
		try {
			session = ServiceLocator.locate(DBService.class).openSession();
			Transaction tx = session.beginTransaction();
			// The login the LDAP server record binds with.
			DomainAuthenticator admin = new DomainAuthenticator();
			admin.setUsername("administrator");
			admin.setPassword("Secret1");
			admin.setDomain("example.com");
			DBService.save(session, admin);
			LdapServer server = new LdapServer();
			server.setName("ad");
			server.setHost(InetAddress.getLoopbackAddress().getHostAddress());
			server.setPort(directory.getListenPort());
			server.setActive(true);
			server.setDomainAuthenticator(admin);
			// The directory entries become mailboxes on a backup mail server, for which the
			// synchronizer creates archive accounts.
			server.setMailServer(mailServer("backup"));
			server.setProtocol((LdapProtocol) session.get(LdapProtocol.class, "ACTIVE_DIRECTORY"));
			DBService.save(session, server);
			tx.commit();

			start(LdapSynchronizer.class);
			// Waits until both a user and a list account exist on the archive, at most about one
			// minute.
			for (int i = 0; i < 600 && (archive.getUser("john.smith@example.com") == null || archive.getUser("all@example.com") == null); i++) {
				Thread.sleep(100);
			}
		} finally {
			// Stops the synchronizer before the directory shuts down so no round is still running
			// against it.
			Synchronizers.getInstance().stopAll();
			directory.shutDown(true);
		}
		MailboxService mailboxes = ServiceLocator.locate(MailboxService.class);
		// Cleared so loadByAddress reads the mailboxes the synchronizer saved.
		session.clear();
		assertTrue(mailboxes.loadByAddress(session, "john.smith@example.com").isTransferred());
		// The all address is a list in the directory and its archive account is flagged as a
		// distribution list.
		assertTrue(archive.getUser("all@example.com").distributionList);
		// Mary is disabled in the directory: a mailbox, but no archive account
		assertFalse(mailboxes.loadByAddress(session, "mary.jones@example.com").isTransferred());
		assertEquals(null, archive.getUser("mary.jones@example.com"));
	}

	@Test
	public void importArchivesKnownMailAndRecordsUnknownMailboxes() throws Exception {
		// One source whose mail belongs to a known mailbox and one whose mail belongs to an
		// address with no mailbox.
		File known = temp.newFolder("import-known");
		File unknown = temp.newFolder("import-unknown");
		eml(new File(known, "a.eml"), "owner@example.com", "Imported");
		eml(new File(unknown, "b.eml"), "stranger@example.com", "Held back");
		// a message that cannot be read, in a subfolder, beside one that can
		File mixed = temp.newFolder("import-mixed");
		eml(new File(mixed, "c.eml"), "owner@example.com", "Imported beside a broken one");
		// The broken message sits in a subfolder, which the mixed source reaches only because
		// includeSubFolders is set on it below.
		eml(new File(temp.newFolder("import-mixed", "sub"), "d.eml"), "<broken", "Broken");
		session = ServiceLocator.locate(DBService.class).openSession();
		Transaction tx = session.beginTransaction();
		// All three sources share one owner.
		Mailbox owner = mailbox(mailServer("import"), "owner@example.com");
		ImportSource done = source(known, owner);
		ImportSource held = source(unknown, owner);
		source(mixed, owner).setIncludeSubFolders(true);
		tx.commit();

		int stored = archive.getMessageCount();
		start(ImportSynchronizer.class);
		ImportService importService = ServiceLocator.locate(ImportService.class);
		boolean finished = false;
		// Finished needs all three at once: the known source is marked transferred, the held
		// source has at least one unknown mailbox recorded, and exactly two new messages reached
		// the archive.
		for (int i = 0; i < 600 && !finished; i++) {
			Thread.sleep(100);
			session.clear();
			finished = ((ImportSource) session.get(ImportSource.class, done.getId())).isTransferred()
					&& importService.countUnknownMailboxes(session, held, false) > 0 && subjects(stored).size() == 2;
		}
		assertTrue("the import did not finish", finished);
		// Neither the held-back message nor the broken one reached the archive.
		assertEquals("[Imported, Imported beside a broken one]", subjects(stored).toString());
		assertEquals("stranger@example.com", importService.listUnknownMailboxes(session, held, false).get(0).getEmailAddress());
	}

	/**
	 * An import source named after its folder, reading its absolute path, owned by owner and
	 * collecting unknown messages, saved in the open transaction.
	 */
	private ImportSource source(File folder, Mailbox owner) {
		ImportSource source = new ImportSource();
		source.setName(folder.getName());
		source.setFolderPath(folder.getAbsolutePath());
		source.setOwner(owner);
		source.setCollectUnknownMessages(true);
		source.setDateCreated(new Date());
		DBService.save(session, source);
		return source;
	}

	/**
	 * Start, pause and wake from the screen's ajax actions save the status; at the next start
	 * (shutdown, then the boot step's resume) the synchronizer comes back as it was saved.
	 */
	@Test
	public void controlStatusesAreSavedAndResumedAtTheNextStart() throws Throwable {
		// The control actions and the resume need an open session, but no mailboxes.
		session = ServiceLocator.locate(DBService.class).openSession();
		// Start reports IDLE and pause then PAUSED, each read back from the saved global settings.
		assertEquals(ISynchronizer.IDLE, ajax(new ContactSynchronizerStartAjaxAction()).getContactSyncStatus());
		assertEquals(ISynchronizer.PAUSED, ajax(new ContactSynchronizerPauseAjaxAction()).getContactSyncStatus());

		// Stopping as at shutdown leaves the status STOPPED; resumeSynchronizers then brings back
		// the saved PAUSED status.
		Synchronizers.getInstance().stopAll();
		assertEquals(ISynchronizer.STOPPED, Synchronizers.getInstance().getSynchronizerStatus(ContactSynchronizer.class));
		ServiceLocator.locate(ServiceService.class).resumeSynchronizers(session);
		assertEquals(ISynchronizer.PAUSED, Synchronizers.getInstance().getSynchronizerStatus(ContactSynchronizer.class));

		// Wake turns the resumed, paused synchronizer back to IDLE.
		assertEquals(ISynchronizer.IDLE, ajax(new ContactSynchronizerWakeAjaxAction()).getContactSyncStatus());
	}

	/** The application services' start runs the mailbox delete service, which purges a deleted mailbox */
	@Test
	public void applicationServicesPurgeADeletedMailbox() throws Exception {
		session = ServiceLocator.locate(DBService.class).openSession();
		Transaction tx = session.beginTransaction();
		Mailbox mailbox = mailbox(mailServer("gone"), "gone@example.com");
		// Only the deleted flag marks the mailbox for the delete service.
		mailbox.setDeleted(true);
		ServiceLocator.locate(GlobalService.class).loadGlobalSettings(session).setStatusReportingOn(false);
		tx.commit();

		ServiceService services = ServiceLocator.locate(ServiceService.class);
		services.startApplicationServices(session);
		try {
			boolean gone = false;
			for (int i = 0; i < 300 && !gone; i++) {
				Thread.sleep(100);
				session.clear();
				// get returns null once the row is gone; clear makes each get read the database
				// again.
				gone = session.get(Mailbox.class, mailbox.getId()) == null;
			}
			assertTrue("the deleted mailbox was not purged", gone);
		} finally {
			services.stopApplicationServices(10000L);
		}
		// After the services are stopped, the delete synchronizer is no longer running.
		assertFalse(MailboxDeleteSynchronizer.getInstance().isRunning());
	}

	/** Runs a synchronizer control action in a transaction, as the gated servlet does, and returns the saved settings */
	private GlobalSettings ajax(AuthenticatedAjaxAction action) throws Throwable {
		Transaction tx = session.beginTransaction();
		// All request arguments are null; the action must answer ACK.
		assertEquals(AuthenticatedAjaxAction.ACK, action.handleAjax(session, null, null, null, null, null));
		tx.commit();
		// Clears the session so the settings are read as stored, not from the session's cache.
		session.clear();
		return ServiceLocator.locate(GlobalService.class).loadGlobalSettings(session);
	}

	/** Starts the synchronizer as the Start button does; it reports IDLE at once */
	private ISynchronizer start(Class<? extends ISynchronizer> syncClass) throws Exception {
		SynchronizerService service = ServiceLocator.locate(SynchronizerService.class);
		// The session goes to startSynchronizer, and the synchronizer is checked to report IDLE at
		// once.
		ISynchronizer sync = service.startSynchronizer(session, syncClass);
		assertEquals(ISynchronizer.IDLE, Synchronizers.getInstance().getSynchronizerStatus(syncClass));
		return sync;
	}

	/** An active EWS mail server on the store folder, logging in as user for both backup and journal */
	private MailServer mailServer(String user) throws Exception {
		// The username is the user argument, with the password secret that users.properties gives
		// it.
		DomainAuthenticator login = new DomainAuthenticator();
		login.setUsername(user);
		login.setPassword("secret");
		login.setDomain("EXAMPLE");
		DBService.save(session, login);
		MailServer mailServer = new MailServer();
		mailServer.setName(user);
		// The host is the store folder's file URI; port 443 and secure are set as for a real
		// server.
		mailServer.setHost(store.toURI().toString());
		mailServer.setPort(443);
		mailServer.setSecure(true);
		mailServer.setActive(true);
		mailServer.setMailServerType((MailServerType) session.get(MailServerType.class, "EXCHANGE2007EWS"));
		mailServer.setBackupAuthenticator(login);
		// One login serves both backup and journal.
		mailServer.setJournalAuthenticator(login);
		DBService.save(session, mailServer);
		return mailServer;
	}

	/**
	 * The address is both mailbox and name, sync is on, and the server may be null, as for the
	 * orphan case.
	 */
	private Mailbox mailbox(MailServer mailServer, String address) {
		Mailbox mailbox = new Mailbox();
		mailbox.setMailbox(address);
		mailbox.setName(address);
		mailbox.setSync(true);
		mailbox.setMailServer(mailServer);
		DBService.save(session, mailbox);
		return mailbox;
	}

	/** The subjects the archive stored after the first stored messages, sorted */
	private static List<String> subjects(int stored) {
		List<String> subjects = new ArrayList<String>();
		// Archive messages are numbered from 1 in arrival order, so the new ones run from stored+1
		// to the count: with stored 3 and count 5, messages 4 and 5 are read.
		for (int i = stored + 1; i <= archive.getMessageCount(); i++) {
			subjects.add(archive.getMessage(String.valueOf(i)).subject);
		}
		// Sorted so the comparison does not depend on the order the archive received messages.
		Collections.sort(subjects);
		return subjects;
	}

	private static void write(String address, String path, String subject) throws Exception {
		// The file goes to store/address/path, creating the folders on the way.
		File file = new File(new File(store, address), path);
		file.getParentFile().mkdirs();
		eml(file, address, subject);
	}

	private static void eml(File file, String address, String subject) throws Exception {
		Files.write(file.toPath(), ("From: Ann <ann@partner.org>\r\nTo: " + address + "\r\nSubject: " + subject
				+ "\r\nDate: Tue, 01 Dec 2026 10:00:00 +0000\r\nMessage-ID: <" + file.getName() + "@example.com>\r\n\r\nBody\r\n")
				.getBytes(StandardCharsets.US_ASCII));
	}
}
