/*
 * Tests the EWS path through MailStore against a temporary folder tree: the server's host is that
 * folder's URI, which holds a users file and one mailbox folder of messages, an empty subfolder
 * and contact properties. setUp builds a fresh tree, server and store for each test, and tearDown
 * disconnects the store afterwards. Each test calls connect first and only then lists folders,
 * items or contacts. The assertions check what the adapter reads back from the files: folder
 * paths, message headers, raw bytes, deletes and contact fields.
 */
package com.fenmeto.everymail.journal.web.adapter.ews;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.error.MessageNotFoundException;
import com.fenmeto.everymail.journal.web.adapter.MailStore;
import com.fenmeto.everymail.journal.web.bean.SimpleMailbox;
import com.fenmeto.everymail.journal.web.domain.DomainAuthenticator;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.domain.MailServerType;
import com.fenmeto.everymail.journal.web.domain.StoreProtocol;
import com.fenmeto.everymail.journal.web.flavor.Ews2007Flavor;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreAdapter;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreContact;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreFolder;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreMailItem;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreSession;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The EWS jobs, through MailStore, the EWS adapter and EwsExchangeSyncService, for a mail server of
 * an EWS type whose host names a store folder written here.
 */
public class EwsMailStoreTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private File mailbox;
	private MailServer server;
	private MailStore store;

	@Before
	public void setUp() throws Exception {
		// The users file pairs the username set in connect with the password "secret", so
		// connect("secret") succeeds and connect("wrong") is refused.
		Files.write(new File(temp.getRoot(), "users.properties").toPath(), "journal=secret\n".getBytes(StandardCharsets.US_ASCII));
		mailbox = new File(temp.getRoot(), "journal@example.com");
		for (int i = 1; i <= 3; i++) {
			// Headers end in CRLF, as mail messages require. The day is written as "0" + i, which
			// gives days 01 to 03 and only works while i stays below 10.
			write("Inbox/m" + i + ".eml", "From: Sender " + i + " <s" + i + "@example.com>\r\nTo: journal@example.com, \"Ann\" <ann@example.com>\r\n"
					+ "Subject: Message " + i + "\r\nDate: Tue, 0" + i + " Dec 2026 10:00:00 +0000\r\nMessage-ID: <m" + i + "@example.com>\r\n\r\nBody " + i + "\r\n");
		}
		// The empty Projects folder is the subfolder that listsTheFoldersAndOneFolder expects
		// under Inbox; it is not a top-level folder.
		new File(mailbox, "Inbox/Projects").mkdirs();
		// One contact file with two e-mail addresses, which listsTheContactsOfTheMailbox reads
		// back as two contacts.
		write("Contacts/ann.properties", "displayName=Ann Lee\nfirstName=Ann\nlastName=Lee\ncompany=ACME\njobTitle=Buyer\n"
				+ "email1=ann@example.com\nemail2=ann.lee@example.org\nphone=555-1\nfax=555-2\nmobile=555-3\nstreet=1 Main St\ncity=Springfield\n");

		MailServerType type = new MailServerType();
		type.setName("EXCHANGE2007EWS");
		type.setFlavorClass(Ews2007Flavor.class.getName());
		server = new MailServer();
		server.setName("ews");
		server.setHost(temp.getRoot().toURI().toString());
		server.setPort(443);
		server.setSecure(true);
		server.setMailServerType(type);

		StoreProtocol protocol = new StoreProtocol();
		protocol.setAdapter(EwsMailStoreAdapter.class.getName());
		store = new MailStore(protocol);
	}

	@After
	public void tearDown() throws Exception {
		// Runs after every test, including refusesAWrongPassword, where the connection was
		// refused.
		store.disconnect();
	}

	private void write(String path, String content) throws Exception {
		File file = new File(mailbox, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.US_ASCII));
	}

	private SimpleMailbox box() {
		SimpleMailbox box = new SimpleMailbox();
		box.setEmailAddress("journal@example.com");
		return box;
	}

	/**
	 * Sets the authenticator on the server before asking the adapter for it, so each call uses the
	 * password given here.
	 */
	private IMailStoreSession connect(String password) throws Exception {
		DomainAuthenticator login = new DomainAuthenticator();
		login.setUsername("journal");
		login.setPassword(password);
		login.setDomain("EXAMPLE");
		server.setJournalAuthenticator(login);
		IMailStoreAdapter adapter = store.getAdapter();
		return store.connect(adapter.getMailboxHost(server, box()), adapter.getJournalAuthenticator(server));
	}

	private IMailStoreFolder folder(String name) throws Exception {
		for (IMailStoreFolder folder : store.listFolders(box())) {
			if (folder.getDisplayName().equals(name)) {
				return folder;
			}
		}
		// Throws an AssertionError so that a missing folder fails the test and names the folder.
		throw new AssertionError("No folder " + name);
	}

	@Test
	public void connectsToTheMailboxOfTheServer() throws Exception {
		IMailStoreSession session = connect("secret");
		assertTrue(session instanceof EwsMailStoreSession);
		assertEquals("journal@example.com/", session.getHost().getMailbox());
		assertTrue(store.getAdapter().isConnected());
	}

	@Test
	public void refusesAWrongPassword() throws Exception {
		try {
			connect("wrong");
			fail("connected with a wrong password");
		} catch (ExchangeSyncException e) {
			assertFalse(store.getAdapter().isConnected());
		}
	}

	@Test
	public void listsTheFoldersAndOneFolder() throws Exception {
		connect("secret");
		List<String> names = new ArrayList<String>();
		for (IMailStoreFolder folder : store.listFolders(box())) {
			names.add(folder.getRelativePath());
		}
		// Only the two top-level folders are listed, in name order, with paths that start with
		// "/". Projects appears only as Inbox's subfolder.
		assertEquals("[/Contacts, /Inbox]", names.toString());

		IMailStoreFolder inbox = store.getFolder(folder("Inbox").getAbsolutePath());
		assertEquals("Inbox", inbox.getDisplayName());
		assertEquals(3, inbox.getItemCount());
		assertEquals(IMailStoreFolder.StoreFolderType.MESSAGES, inbox.getFolderType());
		assertEquals("/Inbox/Projects", inbox.getSubFolders().iterator().next().getRelativePath());
	}

	@Test
	public void listsMessagesByRangeReadsOneAndDeletesIt() throws Exception {
		connect("secret");
		IMailStoreFolder inbox = folder("Inbox");
		// Start 1 with count 2 gives m2 and m3, so the start is a zero-based offset and items come
		// in file order.
		List<IMailStoreMailItem> items = new ArrayList<IMailStoreMailItem>(inbox.getItems(1, 2));
		assertEquals(2, items.size());
		IMailStoreMailItem item = items.get(0);
		assertEquals("Message 2", item.getSubject());
		assertEquals("s2@example.com", item.getFromAddress());
		assertEquals("<m2@example.com>", item.getMessageId());
		// Two recipients, both taken from the To line; the From address is not counted.
		assertEquals(2, item.getRecipients().length);
		// 10:00 UTC on 2 Dec 2026: 20789 days after the epoch is 1796169600 s, plus 36000 s gives
		// 1796205600000 ms.
		assertEquals(1796205600000L, item.getDate().getTime());

		File file = new File(mailbox, "Inbox/m2.eml");
		InputStream in = store.getAdapter().getItemStream(item.getAbsolutePath());
		try {
			// The stream must match the file byte for byte, so the message is returned raw and
			// unparsed.
			assertArrayEquals(Files.readAllBytes(file.toPath()), IOUtils.toByteArray(in));
		} finally {
			in.close();
		}

		inbox.delete(item);
		assertFalse(file.exists());
		// The deleted message is gone from the file listing as well as from the disk.
		assertEquals(2, inbox.getItems(0, 10).size());
		try {
			store.getAdapter().getItemStream(item.getAbsolutePath());
			fail("read a deleted message");
		} catch (MessageNotFoundException e) {
			// expected
		}
	}

	@Test
	public void listsTheContactsOfTheMailbox() throws Exception {
		connect("secret");
		List<IMailStoreContact> contacts = new ArrayList<IMailStoreContact>(store.getAdapter().listContacts(server, box()));
		assertEquals(2, contacts.size());
		IMailStoreContact ann = contacts.get(0);
		assertEquals("ann@example.com", ann.getEmailAddress());
		// email2 becomes a second contact that follows the first.
		assertEquals("ann.lee@example.org", contacts.get(1).getEmailAddress());
		assertEquals("Ann Lee", ann.getDisplayName());
		assertEquals("Lee", ann.getLastName());
		assertEquals("ACME", ann.getCompanyName());
		assertEquals("555-1", ann.getTelephoneNumber());
		assertEquals("555-2", ann.getFaxNumber());
		assertEquals("555-3", ann.getMobileNumber());
		// The business address joins street and city with a newline.
		assertEquals("1 Main St\nSpringfield", ann.getBusinessAddress());
	}
}
