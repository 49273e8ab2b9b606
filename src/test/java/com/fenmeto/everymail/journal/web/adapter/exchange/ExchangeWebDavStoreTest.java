/*
 * Drives MailStore, set up with the ExchangeMailStoreAdapter class name, against a WebDAV server
 * that serves a mailbox folder tree written into a JUnit temporary folder. setUp writes the tree,
 * starts the server on a free port with the user1/secret login and creates the store. Each test
 * then connects through connect() and reads folders, items, raw streams and contacts, and tearDown
 * disconnects before stopping the server. The helpers host(), box() and folder() build new
 * connection settings, or look up a top-level folder, on every call.
 */
package com.fenmeto.everymail.journal.web.adapter.exchange;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenmeto.everymail.journal.error.ConnectionException;
import com.fenmeto.everymail.journal.error.FolderNotFoundException;
import com.fenmeto.everymail.journal.error.MessageNotFoundException;
import com.fenmeto.everymail.journal.web.adapter.MailStore;
import com.fenmeto.everymail.journal.web.bean.SimpleMailbox;
import com.fenmeto.everymail.journal.web.domain.StoreProtocol;
import com.fenmeto.everymail.journal.web.interfaces.IExchangeMailStoreSession;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreContact;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreFolder;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreMailItem;

import exchange.WebDavExchangeStandIn;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Exchange WebDAV jobs, through MailStore and the Exchange adapter, against the WebDAV
 * stand-in serving a store folder written here.
 */
public class ExchangeWebDavStoreTest {

	/**
	 * The temporary root is handed to the server, and its user1 subfolder becomes the mailbox the
	 * messages and contacts are written into.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private WebDavExchangeStandIn server;
	private File mailbox;
	/**
	 * Set only after server.start in setUp, so host() has to be called after setUp.
	 */
	private int port;
	private MailStore store;

	@Before
	public void setUp() throws Exception {
		mailbox = new File(temp.getRoot(), "user1");
		for (int i = 1; i <= 3; i++) {
			// Message i gets sender s<i>, two To recipients and a Date on day 0<i> of the month,
			// so the tests can tell messages apart by subject and date; the zero padding is right
			// only for single-digit i.
			write("Inbox/m" + i + ".eml", "From: Sender " + i + " <s" + i + "@example.com>\r\nTo: user1@example.com, \"Ann\" <ann@example.com>\r\n"
					+ "Subject: Message " + i + "\r\nDate: Tue, 0" + i + " Dec 2026 10:00:00 +0000\r\nMessage-ID: <m" + i + "@example.com>\r\n\r\nBody " + i + "\r\n");
		}
		// Projects gives Inbox a subfolder and Sent is a second top-level folder; the listing
		// tests expect only [Inbox, Sent], so Contacts is not among the listed folders.
		new File(mailbox, "Inbox/Projects").mkdirs();
		new File(mailbox, "Sent").mkdirs();
		write("Contacts/old.properties", "displayName=Old Contact\nemail1=old@example.com\n");
		write("Contacts/new.properties", "displayName=New Contact\nfirstName=New\nlastName=Contact\nemail1=new@example.com\ncompany=ACME\nphone=555-1\n");
		// Backdates old.properties by 400 days, so only new.properties falls inside the 30-day
		// window of the contacts test. 400 * 24 * 3600 * 1000 is 34,560,000,000 ms, which is
		// beyond int range, hence the long 400L.
		new File(mailbox, "Contacts/old.properties").setLastModified(new Date().getTime() - 400L * 24 * 3600 * 1000);

		server = new WebDavExchangeStandIn(temp.getRoot(), "user1", "secret");
		// Port 0 lets the server bind any free port, and start returns the one it got.
		port = server.start(0);
		StoreProtocol protocol = new StoreProtocol();
		// MailStore finds its adapter through the class name set on the protocol.
		protocol.setAdapter(ExchangeMailStoreAdapter.class.getName());
		store = new MailStore(protocol);
	}

	@After
	public void tearDown() throws Exception {
		// Disconnecting first lets the adapter end its session while the server still answers.
		store.disconnect();
		server.stop();
	}

	private void write(String path, String content) throws Exception {
		File file = new File(mailbox, path);
		file.getParentFile().mkdirs();
		// Written as US-ASCII bytes, so the stream test can compare the served bytes with the file
		// byte for byte.
		Files.write(file.toPath(), content.getBytes(StandardCharsets.US_ASCII));
	}

	private ExchangeMailStoreHost host() {
		// A fresh host on each call lets a test switch on form login on its own copy only.
		ExchangeMailStoreHost host = new ExchangeMailStoreHost("127.0.0.1", "/exchange");
		host.setPort(port);
		host.setMailbox("user1");
		return host;
	}

	private SimpleMailbox box() {
		SimpleMailbox box = new SimpleMailbox();
		box.setUsername("user1");
		box.setMailboxAccessPath("user1");
		return box;
	}

	private void connect(ExchangeMailStoreHost host, String password) throws Exception {
		// Only the password varies; the server accepts secret for user1, and anything else fails
		// the login.
		store.connect(host, new ExchangeMailStoreAuthenticator("127.0.0.1", "user1", password, "CORP"));
	}

	private List<String> names(Collection<IMailStoreFolder> folders) throws Exception {
		List<String> names = new ArrayList<String>();
		for (IMailStoreFolder folder : folders) {
			names.add(folder.getDisplayName());
		}
		return names;
	}

	/**
	 * Searches only the top-level folders that listFolders returns; subfolders such as Projects
	 * are reached through getSubFolders. Throwing AssertionError fails the test and names the
	 * missing folder.
	 */
	private IMailStoreFolder folder(String name) throws Exception {
		for (IMailStoreFolder folder : store.listFolders(box())) {
			if (folder.getDisplayName().equals(name)) {
				return folder;
			}
		}
		throw new AssertionError("No folder " + name);
	}

	@Test
	public void testsTheServerAndLogsInWithBasic() throws Exception {
		assertTrue(store.test(host()));
		connect(host(), "secret");
		assertFalse(store.listFolders(box()).isEmpty());
	}

	@Test
	public void logsInWithTheForm() throws Exception {
		ExchangeMailStoreHost host = host();
		host.setFormBasedAuth(true);
		host.setFormBasedAuthUri("/exchweb/bin/auth/owaauth.dll");
		connect(host, "secret");
		// A successful form login leaves a session cookie holding sessionid= on the adapter's
		// session.
		assertTrue(((IExchangeMailStoreSession) store.getAdapter().getSession()).getCookie().contains("sessionid="));
		assertEquals("[Inbox, Sent]", names(store.listFolders(box())).toString());
	}

	@Test
	public void listsTheFolderTreeAndOneFolder() throws Exception {
		connect(host(), "secret");
		assertEquals("[Inbox, Sent]", names(store.listFolders(box())).toString());
		IMailStoreFolder inbox = folder("Inbox");
		// Inbox has exactly one subfolder, and its relative path both starts and ends with a
		// slash.
		IMailStoreFolder projects = inbox.getSubFolders().iterator().next();
		assertEquals("/Inbox/Projects/", projects.getRelativePath());

		IMailStoreFolder one = store.getFolder(inbox.getAbsolutePath());
		assertEquals("Inbox", one.getDisplayName());
		assertEquals(3, one.getItemCount());
		assertEquals(IMailStoreFolder.StoreFolderType.MESSAGES, one.getFolderType());
	}

	@Test
	public void listsMessagesByRowRangeAndReadsOneSource() throws Exception {
		connect(host(), "secret");
		// Row range 1..2 is zero-based and inclusive, so it returns the second and third rows; the
		// first of them is m2, which is why Message 2 is expected.
		List<IMailStoreMailItem> items = new ArrayList<IMailStoreMailItem>(folder("Inbox").getItems(1, 2));
		assertEquals(2, items.size());
		IMailStoreMailItem item = items.get(0);
		assertEquals("Message 2", item.getSubject());
		assertEquals("s2@example.com", item.getFromAddress());
		assertEquals("<m2@example.com>", item.getMessageId());
		// Both addresses in m2's To header count as recipients.
		assertEquals(2, item.getRecipients().length);
		// The epoch milliseconds of m2's Date header, which carries a +0000 offset, so the value
		// does not depend on the local time zone.
		assertEquals(1796205600000L, item.getDate().getTime());

		// The item's raw stream must equal the written .eml file, unchanged.
		InputStream in = store.getAdapter().getItemStream(item.getAbsolutePath());
		try {
			assertArrayEquals(Files.readAllBytes(new File(mailbox, "Inbox/m2.eml").toPath()), IOUtils.toByteArray(in));
		} finally {
			in.close();
		}
	}

	@Test
	public void listsContactsAllAndChangedSinceADate() throws Exception {
		connect(host(), "secret");
		// Without a since date, both contact files are returned.
		assertEquals(2, store.getAdapter().listContacts(null, box()).size());

		// 30 days back: the 400-day-old contact falls outside this window and the contact just
		// written falls inside it.
		Date since = new Date(new Date().getTime() - 30L * 24 * 3600 * 1000);
		Collection<IMailStoreContact> changed = store.getAdapter().listContacts(null, box(), null, since);
		assertEquals(1, changed.size());
		IMailStoreContact contact = changed.iterator().next();
		assertEquals("new@example.com", contact.getEmailAddress());
		assertEquals("New Contact", contact.getDisplayName());
		assertEquals("ACME", contact.getCompanyName());
	}

	@Test
	public void deletesAMessage() throws Exception {
		connect(host(), "secret");
		// The range 0..0 gives exactly one row, m1.
		IMailStoreMailItem item = folder("Inbox").getItems(0, 0).iterator().next();
		store.getAdapter().delete(item.getAbsolutePath());
		assertFalse(new File(mailbox, "Inbox/m1.eml").exists());
		// After the delete, the range 0..10 covers every row and only the two remaining messages
		// come back.
		assertEquals(2, folder("Inbox").getItems(0, 10).size());
	}

	@Test
	public void wrongPasswordMissingFolderAndMissingMessageFail() throws Exception {
		try {
			// The server rejects the wrong password, and the ConnectionException carries HTTP
			// status 401.
			connect(host(), "wrong");
			fail("connected with a wrong password");
		} catch (ConnectionException e) {
			assertEquals(401, e.getErrorCode());
		}

		connect(host(), "secret");
		String inbox = folder("Inbox").getAbsolutePath();
		try {
			// Folder paths end with a slash, so appending Missing/ names an Inbox subfolder that
			// does not exist.
			store.getFolder(inbox + "Missing/");
			fail("found a missing folder");
		} catch (FolderNotFoundException e) {
			// expected
		}
		try {
			store.getAdapter().getItemStream(inbox + "missing.eml");
			fail("read a missing message");
		} catch (MessageNotFoundException e) {
			// expected
		}
	}
}
