/*
 * Runs archive jobs end to end against an ArchiveServerStandIn that lives for the whole class and
 * keeps its messages, users and contacts in memory across tests. Before each test a new session
 * loads archive server 1 and points it at that archive over HTTP, and the session is closed after
 * the test. Message tests write a file with message(), pass it through prepare(), then
 * TransferService.transfer, and check the archive through its getters. Tests share the archive's
 * stored messages, so message counts are read relative to a count taken at the start of each test.
 */
package com.fenmeto.everymail.journal.web.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenmeto.everymail.journal.archive.ArchiveServerStandIn;
import com.fenmeto.everymail.journal.config.ApplicationProperties;
import com.fenmeto.everymail.journal.config.ServiceSettings;
import com.fenmeto.everymail.journal.error.TransferException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.payload.payload.result.SystemMessageResult;
import com.fenmeto.everymail.journal.web.bean.TransferStatus;
import com.fenmeto.everymail.journal.web.domain.ArchiveServer;
import com.fenmeto.everymail.journal.web.domain.Contact;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.domain.Message;
import com.fenmeto.everymail.journal.web.domain.ReIndexJob;
import com.fenmeto.everymail.journal.web.domain.TransferRate;
import com.fenmeto.everymail.journal.web.domain.TransferScheduleHour;
import com.fenmeto.everymail.journal.web.interfaces.IMailbox;
import com.fenmeto.everymail.journal.web.model.ArchiveServerService;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.DatabaseTest;
import com.fenmeto.everymail.journal.web.model.GlobalService;
import com.fenmeto.everymail.journal.web.model.IndexService;
import com.fenmeto.everymail.journal.web.model.ServiceService;
import com.fenmeto.everymail.journal.web.model.SystemMessageService;
import com.fenmeto.everymail.journal.web.model.TransferService;
import com.fenmeto.everymail.journal.web.synchronize.filter.ImportTransferFilter;
import com.fenmeto.everymail.journal.web.transfer.factory.ImportTransferFactory;
import com.fenmeto.everymail.journal.web.transfer.factory.MailboxReIndexJobFactory;
import com.fenmeto.everymail.journal.web.transfer.factory.TransferAdapterFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The archive jobs through the project's services and actions, against the archive server
 * stand-in on a free loopback port, with archive server 1 of the database pointing at it.
 */
public class ArchiveTransferTest
{
	private static final String USER = "archive";
	private static final String PASSWORD = "secret";
	private static final String RATE_OFF = "Off";
	/**
	 * The same loopback address the archive's connector binds to, so the client reaches it.
	 */
	private static final String LOOPBACK = InetAddress.getLoopbackAddress().getHostAddress();

	private static ArchiveServerStandIn archive;
	private Session session;
	private ArchiveServer server;

	@BeforeClass
	public static void startArchive() throws Exception
	{
		// The archive's only system message; reIndexAndSystemMessageRounds waits until the
		// client's highest system message id becomes this 7.
		SystemMessageResult notice = new SystemMessageResult();
		notice.setId(7);
		notice.setSummary("Maintenance");
		notice.setMessage("The archive restarts tonight");
		notice.setDateRecorded(new Date());
		notice.setImportance(SystemMessageResult.Importance.HIGH);
		// Port 0 lets the connector pick a free port, which getPort reads back once the server has
		// started.
		archive = new ArchiveServerStandIn(0, USER, PASSWORD, Arrays.asList("Example.com", "example.org"), Arrays.asList(notice));
		archive.start();

		DatabaseTest.setUpRoot();
	}

	@AfterClass
	public static void stopArchive() throws Exception
	{
		// Stopping also deletes the archive's temporary storage folder.
		archive.stop();
	}

	/** Archive server 1, as the archive server screen saves it: HTTP, the stand-in, active */
	@Before
	public void pointAtArchive() throws Exception
	{
		session = ServiceLocator.locate(DBService.class).openSession();
		ArchiveServerService service = ServiceLocator.locate(ArchiveServerService.class);
		Transaction tx = session.beginTransaction();
		server = service.loadArchiveServer(session);
		server.setProtocol(service.loadProtocol(session, "HTTP"));
		server.setHost(LOOPBACK);
		server.setPort(archive.getPort());
		// Must equal ArchiveServerStandIn.ENTRY, because the archive answers 404 to any other
		// path, which errorPaths relies on.
		server.setEntry("/service");
		// Must match the credentials the archive was started with, or it NACKs every command as an
		// authentication failure.
		server.setAuthUser(USER);
		server.setAuthPass(PASSWORD);
		server.setActive(true);
		tx.commit();
	}

	@After
	public void closeSession()
	{
		DBService.closeSession(session);
	}

	@Test
	public void transferThenDuplicate() throws Exception
	{
		// Taken first because earlier tests may already have stored messages in the same archive.
		int stored = archive.getMessageCount();
		// The nanoTime suffix keeps the Message-ID unique, so no message stored earlier matches it
		// as a duplicate.
		Message message = message("<transfer-" + System.nanoTime() + "@example.com>");
		TransferStatus status = prepare(message);
		assertTrue(status.isTransfer());
		transferService().transfer(session, server, new ImportTransferFactory(), message, status.getTransferItem());
		status.getTransferItem().close();
		assertEquals(stored + 1, archive.getMessageCount());
		// The archive assigns remote ids as list size plus one, so with 3 messages stored the new
		// one is "4".
		ArchiveServerStandIn.StoredMessage archived = archive.getMessage(String.valueOf(stored + 1));
		assertEquals(message.getHash(), archived.hash);
		assertEquals("Quarterly figures", archived.subject);

		// The same Message-ID writes a file with identical bytes, so the second prepare finds the
		// stored copy and copies its remote id onto the message.
		Message again = message(message.getMessageId());
		status = prepare(again);
		assertFalse(status.isTransfer());
		assertTrue(status.isDuplicate());
		assertEquals(archived.remoteId, again.getRemoteMessageId());
	}

	@Test
	public void userAndContact() throws Exception
	{
		Mailbox mailbox = new Mailbox();
		mailbox.setMailbox("jane@example.com");
		mailbox.setName("Jane");
		IMailbox bean = transferService().createMailboxBean(mailbox, true, true);
		assertTrue(transferService().createUser(session, server, bean));
		// getUser lowercases its key, just as the archive does when it stores users.
		assertEquals("Jane", archive.getUser("jane@example.com").name);
		assertTrue(archive.getUser("jane@example.com").active);

		Contact contact = new Contact();
		contact.setEmailAddress("bob@partner.org");
		contact.setDisplayAs("Bob");
		contact.setTransfer(true);
		assertTrue(TransferAdapterFactory.getInstance().getAdapter(server).createContact(server, server, bean, contact));
		// Contacts are grouped under the lowercased mailbox address, in the order they arrive.
		assertEquals("bob@partner.org", archive.getContacts("jane@example.com").get(0).getContactEmail());
	}

	/** The re-index and system message services' first rounds, started as the application services start them */
	@Test
	public void reIndexAndSystemMessageRounds() throws Exception
	{
		Message message = message("<reindex-" + System.nanoTime() + "@example.com>");
		TransferStatus status = prepare(message);
		transferService().transfer(session, server, new ImportTransferFactory(), message, status.getTransferItem());
		status.getTransferItem().close();
		// The message just stored is the last one in the list, so its remote id equals the new
		// message count.
		String remoteId = String.valueOf(archive.getMessageCount());

		ReIndexJob job = ServiceLocator.locate(IndexService.class).createMailboxReIndexJob(message.getMailbox(), message);
		// A next attempt date at the epoch makes the job due on the first round.
		job.setNextAttemptDate(new Date(0));
		Transaction tx = session.beginTransaction();
		DBService.save(session, job);
		ServiceLocator.locate(GlobalService.class).loadGlobalSettings(session).setStatusReportingOn(false);
		tx.commit();
		ServiceSettings settings = ApplicationProperties.getInstance().getSettings();
		// These services are switched off before the application services start.
		settings.setUserCreateEnabled(false);
		settings.setBackupScheduleEnabled(false);
		settings.setMailboxDeleteEnabled(false);

		SystemMessageService messages = ServiceLocator.locate(SystemMessageService.class);
		ServiceService services = ServiceLocator.locate(ServiceService.class);
		services.startApplicationServices(session);
		try {
			// Polls up to 300 times at 100 ms, about 30 seconds, until the mailbox is on the
			// stored message and the client has recorded system message 7.
			for (int i = 0; i < 300 && (!archive.getMessage(remoteId).mailboxes.contains("owner@example.com")
					|| messages.getMaxSystemMessageId(session) != 7); i++)
				Thread.sleep(100);
			assertTrue(archive.getMessage(remoteId).mailboxes.contains("owner@example.com"));
			assertEquals(7, messages.getMaxSystemMessageId(session));
			// Done, then purged in the same round
			session.clear();
			assertNull(session.get(ReIndexJob.class, job.getId()));
		} finally {
			// Stopping in finally keeps the services from running into later tests, even after a
			// failed assertion.
			services.stopApplicationServices(10000L);
		}
	}

	@Test
	public void rateZeroSendsNothing() throws Exception
	{
		int stored = archive.getMessageCount();
		// Every schedule hour gets the Off rate inside an open transaction, and the rollback at
		// the end undoes it.
		Transaction tx = setRate(RATE_OFF);
		Message message = message("<off-" + System.nanoTime() + "@example.com>");
		TransferStatus status = prepare(message);
		transferService().transfer(session, server, new ImportTransferFactory(), message, status.getTransferItem());
		status.getTransferItem().close();
		// With the rate off, transfer sends nothing, so the archive's count stays the same.
		assertEquals(stored, archive.getMessageCount());
		tx.rollback();
	}

	/** The client's error paths: a NACK gives its message, a status other than 200 an error */
	@Test
	public void errorPaths() throws Exception
	{
		// No stored message has this remote id, so the archive's index command answers NACK with
		// "No message with id [no-such-id]", and the client raises it as a TransferException.
		ReIndexJob unknown = new ReIndexJob();
		unknown.setRemoteMessageId("no-such-id");
		try {
			transferService().reIndex(session, server, unknown);
			fail("a NACK was taken for success");
		} catch (TransferException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("No message with id [no-such-id]"));
		}

		// The changed entry is never committed; the archive answers 404 for it, so the connection
		// test fails and the domain request throws.
		server.setEntry("/unknown");
		assertFalse(TransferAdapterFactory.getInstance().getAdapter(server).test(server));
		try {
			TransferAdapterFactory.getInstance().getAdapter(server).getDomainList(server, server);
			fail("a 404 reply gave a domain list");
		} catch (TransferException expected) {
			assertNotNull(expected.getMessage());
		}
	}

	private static TransferService transferService() throws Exception
	{
		return ServiceLocator.locate(TransferService.class);
	}

	/** Sets the rate of every hour of the archive server's transfer schedule, in a transaction left open for the test to roll back */
	private Transaction setRate(String label)
	{
		Transaction tx = session.beginTransaction();
		// uniqueResult expects one TransferRate with this label.
		TransferRate rate = (TransferRate) session.createQuery("from TransferRate where label = :label").setString("label", label).uniqueResult();
		@SuppressWarnings("unchecked")
		List<TransferScheduleHour> hours = session.createQuery("from TransferScheduleHour").list();
		for (TransferScheduleHour hour : hours)
			hour.setRate(rate);
		// Flushing sends the changed hours to the database inside the open transaction, where
		// later work on this session sees them.
		session.flush();
		return tx;
	}

	/** A mailbox message whose RFC822 file is written to a temporary folder */
	private Message message(String messageId) throws Exception
	{
		// mkdirs does nothing when the folder already exists; every call adds one more uniquely
		// named file.
		File dir = new File(System.getProperty("java.io.tmpdir"), "archive-transfer-test");
		dir.mkdirs();
		File file = File.createTempFile("message", ".eml", dir);
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		// CRLF line ends and a fixed date and subject leave the Message-ID as the only header that
		// changes between calls.
		out.write(("From: Alice <alice@example.com>\r\n" +
				"To: owner@example.com\r\n" +
				"Subject: Quarterly figures\r\n" +
				"Date: Tue, 1 Dec 2026 10:00:00 +0000\r\n" +
				"Message-ID: " + messageId + "\r\n" +
				"\r\n" +
				"The figures are attached.\r\n").getBytes("US-ASCII"));
		out.close();

		// The owner is a new Mailbox with only its address set.
		Mailbox owner = new Mailbox();
		owner.setMailbox("owner@example.com");
		Message message = new Message();
		message.setMailbox(owner);
		message.setMessageId(messageId);
		message.setSubject("Quarterly figures");
		message.setLocalPath(file.getAbsolutePath());
		return message;
	}

	private TransferStatus prepare(Message message) throws Exception
	{
		return transferService().prepareForTransfer(session, message, new File(message.getLocalPath()), server,
				new ImportTransferFilter(), new ImportTransferFactory(), new MailboxReIndexJobFactory(message.getMailbox()), false);
	}
}
