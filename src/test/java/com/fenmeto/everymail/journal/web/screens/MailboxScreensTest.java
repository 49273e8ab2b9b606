package com.fenmeto.everymail.journal.web.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.util.Utils;
import com.fenmeto.everymail.journal.web.WebAppProcess;
import com.fenmeto.everymail.journal.web.domain.DomainAuthenticator;
import com.fenmeto.everymail.journal.web.domain.ImportSource;
import com.fenmeto.everymail.journal.web.domain.LdapServer;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.domain.MailServerType;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.domain.Message;
import com.fenmeto.everymail.journal.web.domain.UnknownImportMailbox;
import com.fenmeto.everymail.journal.web.domain.UserCreateJob;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.DatabaseTest;
import com.fenmeto.everymail.journal.web.model.VersionService;

import exchange.WebDavExchangeStandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.displaytag.util.ParamEncoder;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

/**
 * The mailbox, distribution list, message, import source, folder and excluded folder screens,
 * run from behind the licence gate through the test helper of the running
 * program. The mailboxes and messages are saved here through DBService into a database of this
 * run, which the program then restores as its own; message sources come from the WebDAV stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MailboxScreensTest {

	/**
	 * One temporary folder for the whole class, removed after the last test; it holds the WebDAV
	 * store and the import folders.
	 */
	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	private static WebAppProcess app;
	private static WebDavExchangeStandIn webdav;
	private static File importFolder;
	/**
	 * Ids of the fixture rows saved in start(), used by the tests to address screens; they match
	 * the program's rows because the program restores the backup taken right after they were
	 * saved.
	 */
	private static int server, gina, alice, bob, frank, team, archived, failed, duplicate, abandoned, imported, source;

	/**
	 * The order matters: commit the fixture, back up and shut down the local database, have the
	 * program create and restore, then log in as admin for the secure calls that follow.
	 */
	@BeforeClass
	public static void start() throws Exception {
		app = new WebAppProcess();
		File store = temp.newFolder("store");
		// The archived message's remote path below points at this file under
		// /exchange/user1/Inbox, and f_messages looks for its body line.
		File item = new File(store, "user1/Inbox/m1.eml");
		item.getParentFile().mkdirs();
		Files.write(item.toPath(), "From: Ann <ann@example.com>\r\nSubject: Archived hello\r\n\r\nThe body from the server\r\n"
				.getBytes(StandardCharsets.US_ASCII));
		webdav = new WebDavExchangeStandIn(store, "user1", "secret");
		int port = webdav.start(0);
		importFolder = temp.newFolder("import");
		// The pst subfolder is what h_browseFolders expects to see and what g_importSources uses
		// for its second source.
		new File(importFolder, "pst").mkdirs();

		DatabaseTest.setUpRoot();
		Session session = ServiceLocator.locate(DBService.class).openSession();
		try {
			Transaction tx = session.beginTransaction();
			DomainAuthenticator login = new DomainAuthenticator();
			login.setUsername("user1");
			login.setPassword("secret");
			login.setDomain("EXAMPLE");
			DBService.save(session, login);
			MailServer mailServer = new MailServer();
			mailServer.setName("WebDAV server");
			mailServer.setHost("localhost");
			mailServer.setPort(port);
			mailServer.setExchangeMailboxPath("/exchange");
			mailServer.setActive(true);
			// The server type is looked up, not created, so a row with key EXCHANGE2003 must
			// already exist in this database.
			mailServer.setMailServerType((MailServerType) session.get(MailServerType.class, "EXCHANGE2003"));
			mailServer.setBackupAuthenticator(login);
			mailServer.setJournalAuthenticator(login);
			server = save(session, mailServer);
			// alice is synced, indexed and archived, which b_addEditVerifyConvertReindex expects
			// to see before re-indexing clears the last two.
			Mailbox a = mailbox(session, mailServer, "alice", true);
			a.setIndexed(true);
			a.setArchived(true);
			alice = a.getIdAsInt();
			// Flags set after save, such as carol's deleted flag, are still written, because the
			// object stays attached until the commit; carol is therefore on the purge list from
			// the start.
			bob = mailbox(session, mailServer, "bob", false).getIdAsInt();
			mailbox(session, mailServer, "carol", false).setDeleted(true);
			frank = mailbox(session, mailServer, "frank", true).getIdAsInt();
			LdapServer directory = new LdapServer();
			directory.setName("Directory");
			save(session, directory);
			// gina is tied to the directory server, and c_enableDisable handles her as a directory
			// mailbox.
			Mailbox g = mailbox(session, mailServer, "gina", false);
			g.setLdapServer(directory);
			gina = g.getIdAsInt();
			// dave is synced but has a recorded user-create job, which a_listAndFindMailboxes
			// expects on the pending list.
			UserCreateJob job = new UserCreateJob();
			job.setMailbox(mailbox(session, mailServer, "dave", true));
			job.setDateRecorded(new Date());
			save(session, job);
			// team is a distribution list whose only member is alice.
			Mailbox list = mailbox(session, mailServer, "team", false);
			list.setDistributionList(true);
			list.setMembers(Arrays.asList(a));
			team = list.getIdAsInt();
			// Each message made here belongs to alice; later setters still run before the commit,
			// so they are written too.
			Message m = message(session, a, "Archived hello");
			m.setArchived(true);
			m.setRemotePath("http://localhost:" + port + "/exchange/user1/Inbox/m1.eml");
			archived = m.getIdAsInt();
			failed = message(session, a, "Failed delivery").getIdAsInt();
			duplicate = message(session, a, "Duplicate copy").getIdAsInt();
			// The failed, duplicate and abandoned flags are set on session.get results, which
			// return the same attached instances from the session, so the commit writes them.
			abandoned = message(session, a, "Abandoned one").getIdAsInt();
			((Message) session.get(Message.class, failed)).setFailed(true);
			((Message) session.get(Message.class, duplicate)).setDuplicate(true);
			((Message) session.get(Message.class, abandoned)).setAbandoned(true);
			ImportSource is = new ImportSource();
			is.setName("Old PST files");
			is.setFolderPath(importFolder.getAbsolutePath());
			is.setDateCreated(new Date());
			source = save(session, is);
			// This message has no mailbox and is tied to the import source instead;
			// g_importSources expects it as that source's message.
			Message fromFile = message(session, null, "Imported one");
			fromFile.setImportSource(is);
			fromFile.setImported(true);
			imported = fromFile.getIdAsInt();
			// Two unknown mailboxes for the source: g_importSources activates stranger and then
			// ignores the rest.
			for (String name : new String[] { "stranger", "visitor" }) {
				UnknownImportMailbox u = new UnknownImportMailbox();
				u.setEmailAddress(name + "@example.com");
				u.setName(name);
				u.setImportSource(is);
				u.setDateCreated(new Date());
				save(session, u);
			}
			tx.commit();
		} finally {
			// The session is closed even if a save or the commit throws.
			DBService.closeSession(session);
		}
		// The backup is stamped with the current schema version, and the local database is shut
		// down before the program is asked to create its own.
		File backup = DatabaseTest.derby.backupAndSave(Utils.getRootFile(), ServiceLocator.locate(VersionService.class).getCurrentVersion());
		DatabaseTest.derby.shutdownDB();

		app.awaitInitialised();
		// db.create sets the password pw that the admin login below uses; the restore must answer
		// ACK.
		assertEquals("OK", WebAppProcess.ajaxText(app.post("db.create.ajax.syn", "pass", "pw")));
		assertEquals("ACK", WebAppProcess.ajaxText(app.post("db.initial.restore.ajax.syn", "path", backup.getAbsolutePath())));
		app.post("login.syn", "username", "admin", "password", "pw");
	}

	@AfterClass
	public static void stop() throws Exception {
		// Either field may still be null if start() failed part way, so each is stopped only if it
		// was created.
		if (webdav != null) {
			webdav.stop();
		}
		if (app != null) {
			app.stop();
		}
	}

	/**
	 * DBService.save returns the generated key as a Number; it is narrowed to int, the type every
	 * fixture id is kept in here.
	 */
	private static int save(Session session, com.fenmeto.everymail.journal.domain.DomainObject object) {
		return ((Number) DBService.save(session, object)).intValue();
	}

	private static Mailbox mailbox(Session session, MailServer mailServer, String name, boolean sync) {
		Mailbox box = new Mailbox();
		box.setName(name);
		box.setMailbox(name + "@example.com");
		box.setDomain("example.com");
		box.setUsername(name);
		box.setUserID(name + "-id");
		box.setSync(sync);
		box.setMailServer(mailServer);
		save(session, box);
		return box;
	}

	private static Message message(Session session, Mailbox box, String subject) {
		Message m = new Message();
		m.setSubject(subject);
		m.setMessageId("<" + subject.replace(' ', '.') + "@example.com>");
		m.setSenderAddress("ann@example.com");
		m.setBytes(4096);
		m.setDateReceived(new Date());
		m.setMailbox(box);
		save(session, m);
		return m;
	}

	/**
	 * Returns the first run of digits right after link, e.g. mailbox.edit.syn?id=42 gives 42. The
	 * link is quoted so its dots and question mark match literally; a miss fails the test with the
	 * whole page as the message.
	 */
	private static String id(String page, String link) {
		Matcher m = Pattern.compile(Pattern.quote(link) + "(\\d+)").matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

	/** The enabled and disabled lists are paged displaytag tables (GET: without a page they redirect to their URL and query); all, pending and find list theirs. */
	@Test
	public void a_listAndFindMailboxes() throws Exception {
		String enabled = app.get("test.secure?action=/mailbox.list.enabled");
		assertTrue(enabled, enabled.contains("id=\"mailbox\"") && enabled.contains("alice@example.com"));
		assertFalse(enabled.contains("bob@example.com"));
		String disabled = app.get("test.secure?action=/mailbox.list.disabled");
		assertTrue(disabled, disabled.contains("bob@example.com"));
		assertFalse(disabled.contains("alice@example.com"));
		String all = app.secure("/mailbox.list");
		assertTrue(all, all.contains("alice@example.com") && all.contains("bob@example.com"));
		String pending = app.secure("/mailbox.list.pending");
		assertTrue(pending, pending.contains("dave@example.com"));
		assertFalse(pending.contains("alice@example.com"));
		// The job status answer is checked only for its form, a possibly negative integer.
		assertTrue(WebAppProcess.ajaxText(app.secure("/user.job.create.status.ajax")).matches("-?\\d+"));
		// displaytag derives the page parameter's name from the table id mailbox; asking for page
		// 2 must still show alice.
		String pageParam = new ParamEncoder("mailbox").encodeParameterName("p");
		assertTrue(app.get("test.secure?action=/mailbox.list.enabled&" + pageParam + "=2").contains("alice@example.com"));
		// The query ali matches part of an address: alice is found, bob is not.
		String found = app.secure("/mailbox.find", "q", "ali");
		assertTrue(found, found.contains("alice@example.com"));
		assertFalse(found.contains("bob@example.com"));
	}

	/** Add a mailbox, save a second one with an alias, refuse its address a second time, verify an access path, convert it and back, re-index. */
	@Test
	public void b_addEditVerifyConvertReindex() throws Exception {
		// The empty id makes this a new mailbox; the same array is posted again below to reach the
		// duplicate address check.
		String[] erin = { "id", "", "name", "Erin", "mailbox", "Erin@Example.com", "domain", "example.com", "userID", "",
				"username", "erin", "accessPath", "", "mailServerId", String.valueOf(server), "ldapServerId", "", "aliases", "e.new@example.com", "aliases", "" };
		app.secure("/mailbox.save", erin);
		// bob's own id is sent, so this edits him and adds an alias.
		app.secure("/mailbox.save", "id", String.valueOf(bob), "name", "bob", "mailbox", "bob@example.com", "domain", "example.com",
				"username", "bob", "mailServerId", String.valueOf(server), "aliases", "b.new@example.com", "aliases", "");
		assertTrue(app.secure("/mailbox.edit", "id", String.valueOf(bob)).contains("value=\"b.new@example.com\""));
		// Erin's new id is read from the edit link in the find result.
		String id = id(app.secure("/mailbox.find", "q", "erin"), "mailbox.edit.syn?id=");
		String edit = app.secure("/mailbox.edit", "id", id);
		assertTrue(edit, edit.contains("value=\"erin@example.com\"") && edit.contains("value=\"e.new@example.com\""));
		assertTrue(edit, edit.contains("Standard mailbox."));
		// a user ID left empty keeps the generated one
		assertTrue(edit, Pattern.compile("name=\"userID\" value=\"[^\"]{16}\"").matcher(edit).find());
		// The same form with an empty id is refused, because Erin's address is now taken.
		assertTrue(app.secure("/mailbox.save", erin).contains("The address is already used by mailbox"));

		assertEquals("ACK", WebAppProcess.ajaxText(app.secure("/mailbox.verify.ajax", "mailServerId", String.valueOf(server),
				"username", "user1", "email", "alice@example.com", "access", "user1")));
		assertTrue(WebAppProcess.ajaxText(app.secure("/mailbox.verify.ajax", "mailServerId", String.valueOf(server),
				"username", "nobody", "email", "nobody@example.com", "access", "nobody")).contains("invalid or not found"));

		// Each conversion is checked through the status text on the edit page.
		app.secure("/mailbox.convert.to.imported", "id", id);
		assertTrue(app.secure("/mailbox.edit", "id", id).contains("Imported mailbox."));
		app.secure("/mailbox.convert.to.standard", "id", id);
		assertTrue(app.secure("/mailbox.edit", "id", id).contains("Standard mailbox."));

		assertTrue(app.secure("/mailbox.edit", "id", String.valueOf(alice)).contains("Enabled, indexed, archived"));
		// Re-indexing clears both the indexed and the archived flag that start() set on alice.
		app.secure("/mailbox.reindex", "id", String.valueOf(alice));
		assertTrue(app.secure("/mailbox.edit", "id", String.valueOf(alice)).contains("Enabled, not indexed, not archived"));
	}

	/** Disable and enable one mailbox, the directory mailboxes, then all. */
	@Test
	public void c_enableDisable() throws Exception {
		app.secure("/mailbox.disable", "id", String.valueOf(frank));
		assertTrue(app.get("test.secure?action=/mailbox.list.disabled").contains("frank@example.com"));
		app.secure("/mailbox.enable", "id", String.valueOf(frank));
		assertTrue(app.get("test.secure?action=/mailbox.list.enabled").contains("frank@example.com"));
		// the directory mailboxes not ticked are disabled, the ticked ones enabled
		assertTrue(app.secure("/mailbox.list").contains("name=\"id\" value=\"" + gina + "\" />"));
		// Posted with only gina ticked, the update enables her; posted with none ticked, it
		// disables her again.
		app.secure("/mailbox.update", "id", String.valueOf(gina));
		assertTrue(app.get("test.secure?action=/mailbox.list.enabled").contains("gina@example.com"));
		app.secure("/mailbox.update");
		assertTrue(app.get("test.secure?action=/mailbox.list.disabled").contains("gina@example.com"));
		app.secure("/mailbox.disable.all");
		// After disable all, the enabled list reports a count of 0.
		assertTrue(app.get("test.secure?action=/mailbox.list.enabled").contains("0 enabled mailboxes."));
		app.secure("/mailbox.enable.all");
		String enabled = app.get("test.secure?action=/mailbox.list.enabled");
		assertTrue(enabled, enabled.contains("frank@example.com") && enabled.contains("bob@example.com"));
		// bob is left disabled so that d_deleteRestorePurge can delete him.
		app.secure("/mailbox.disable", "id", String.valueOf(bob));
	}

	/** An enabled mailbox is not deleted; a disabled one is and is restored; delete all; purge. */
	@Test
	public void d_deleteRestorePurge() throws Exception {
		// frank is still enabled, so his delete is refused with a message; bob, disabled at the
		// end of c_enableDisable, is deleted.
		assertTrue(app.secure("/mailbox.delete", "id", String.valueOf(frank)).contains("disable it before deleting it"));
		app.secure("/mailbox.delete", "id", String.valueOf(bob));
		String deleted = app.secure("/mailbox.list.purge");
		assertTrue(deleted, deleted.contains("bob@example.com") && deleted.contains("carol@example.com"));
		// Restoring bob takes him off the purge list again.
		app.secure("/mailbox.restore", "id", String.valueOf(bob));
		deleted = app.secure("/mailbox.list.purge");
		assertFalse(deleted, deleted.contains("bob@example.com"));
		// delete all takes every disabled mailbox, and blanks its address
		app.secure("/mailbox.delete.all");
		assertTrue(app.secure("/mailbox.list.purge").contains("<td>bob</td>"));
		// The purge answers ACK and empties the list; its status answer is then empty.
		assertEquals("ACK", WebAppProcess.ajaxText(app.secure("/mailbox.purge.ajax")));
		assertTrue(app.secure("/mailbox.list.purge").contains("No deleted mailboxes."));
		assertEquals("", WebAppProcess.ajaxText(app.secure("/mailbox.purge.status.ajax")));
	}

	/** The distribution lists, one list's members, and enabling it. */
	@Test
	public void e_distributionLists() throws Exception {
		// Only distribution lists are shown: team appears and alice does not.
		String lists = app.secure("/disti.list.all");
		assertTrue(lists, lists.contains("team@example.com"));
		assertFalse(lists, lists.contains("alice@example.com"));
		String members = app.secure("/distribution.list.members.ajax", "id", String.valueOf(team));
		assertTrue(members, members.contains("<email>alice@example.com</email>"));
		String enable = WebAppProcess.ajaxText(app.secure("/distribution.list.enable.ajax", "id", String.valueOf(team)));
		// Only checks that enabling the list answers with some text.
		assertFalse(enable, enable.isEmpty());
		// The id comes from the first enable link on the list page; once it is enabled, the page
		// shows the enabled state.
		app.secure("/mailbox.enable", "id", id(lists, "<a href=\"mailbox.enable.syn?id="));
		assertTrue(app.secure("/disti.list.all").contains("<td>enabled</td>"));
	}

	/** The message lists by kind and without a mailbox, a search, one message and its source from the server, retries. */
	@Test
	public void f_messages() throws Exception {
		String mailboxId = String.valueOf(alice);
		// type abandoned narrows alice's messages to the abandoned one.
		String abandonedList = app.secure("/list.messages", "mailboxId", mailboxId, "type", "abandoned");
		assertTrue(abandonedList, abandonedList.contains("id=\"message\"") && abandonedList.contains("Abandoned one"));
		assertFalse(abandonedList.contains("Duplicate copy"));
		String all = app.secure("/list.messages", "mailboxId", mailboxId);
		// Unfiltered, alice has four messages (archived, failed, duplicate, abandoned); the
		// imported message has no mailbox, so it is not counted.
		assertTrue(all, all.contains("Archived hello") && all.contains("Duplicate copy") && all.contains("4 messages."));
		assertTrue(app.secure("/list.messages").contains("<h2>Messages (all)</h2>"));
		// Search type 2 with a subject fragment finds only Duplicate copy.
		String found = app.secure("/find.message", "radSearchType", "2", "subject", "Duplicate", "max", "50");
		assertTrue(found, found.contains("Duplicate copy"));
		assertFalse(found.contains("Archived hello"));
		assertTrue(app.secure("/find.message.home").contains("radSearchType"));

		String detail = app.secure("/message.detail", "id", String.valueOf(archived));
		assertTrue(detail, detail.contains("Archived hello") && detail.contains("alice@example.com"));
		String ask = app.secure("/message.source.render", "id", String.valueOf(archived));
		assertTrue(ask, ask.contains("name=\"mailServerUsername\""));
		String denied = app.secure("/message.source.render", "messageId", String.valueOf(archived), "mailServerUsername", "user1",
				"mailServerPassword", "wrong");
		assertTrue(denied, denied.contains("refused access"));
		String sourceText = app.secure("/message.source.render", "messageId", String.valueOf(archived), "mailServerUsername", "user1",
				"mailServerPassword", "secret");
		assertTrue(sourceText, sourceText.contains("The body from the server"));

		String failedList = app.secure("/list.failed.messages");
		assertTrue(failedList, failedList.contains("Failed delivery"));
		// A retried message leaves the failed list.
		app.secure("/retry.failed.message", "id", String.valueOf(failed));
		assertFalse(app.secure("/list.failed.messages").contains("Failed delivery"));
	}

	/** Add, edit, disable, reset and delete an import source; its unknown mailboxes, status and messages. */
	@Test
	public void g_importSources() throws Exception {
		String id = String.valueOf(source);
		String edit = app.secure("/import.source.edit", "id", id);
		assertTrue(edit, edit.contains("stranger@example.com") && edit.contains("visitor@example.com"));
		// The search starts at stranger's address, so the id read is from the link that follows it
		// and not from any row before it.
		app.secure("/activate.unknown.mailbox", "id", id(edit.substring(edit.indexOf("stranger@")), "activate.unknown.mailbox.syn?id="));
		assertTrue(app.secure("/mailbox.find", "q", "stranger").contains("stranger@example.com"));
		// Ignoring all removes the remaining unknown mailbox, visitor.
		app.secure("/ignore.all.unknown.mailbox", "id", id);
		assertTrue(app.secure("/import.source.edit", "id", id).contains("No unknown mailboxes."));

		String path = new File(importFolder, "pst").getAbsolutePath();
		// A new source on the pst folder; the next save with the same path and an empty id is
		// refused.
		app.secure("/import.source.save", "id", "", "name", "New source", "folderPath", path, "includeSubFolders", "on");
		String home = app.secure("/import.source.home");
		assertTrue(home, home.contains("New source") && home.contains("Old PST files"));
		String duplicateAnswer = app.secure("/import.source.save", "id", "", "name", "Again", "folderPath", path);
		assertTrue(duplicateAnswer, duplicateAnswer.contains("already an import source"));
		// Renames the fixture source and keeps its folder.
		app.secure("/import.source.save", "id", id, "name", "Renamed PST", "folderPath", importFolder.getAbsolutePath());
		assertTrue(app.secure("/import.source.home").contains("Renamed PST"));

		// A disabled source offers a link that re-enables it with enable=true.
		app.secure("/import.source.disable", "id", id, "enable", "false");
		assertTrue(app.secure("/import.source.home").contains("import.source.disable.syn?id=" + id + "&enable=true"));
		app.secure("/import.source.reset", "id", id);
		String status = app.secure("/import.source.status.ajax");
		assertTrue(status, status.contains("<name>Renamed PST</name>"));
		// The first ten messages of the source include the imported message, with a current value
		// of 1.
		String messages = app.secure("/import.source.messages.ajax", "id", id, "start", "0", "max", "10");
		assertTrue(messages, messages.contains("<message><id>" + imported + "</id>") && messages.contains("<current>1</current>"));
		// Deleting the source removes it from the home page.
		app.secure("/import.source.delete", "id", id);
		assertFalse(app.secure("/import.source.home").contains("Renamed PST"));
	}

	/** Browse a folder of the server and go up. */
	@Test
	public void h_browseFolders() throws Exception {
		// Browsing the import folder lists pst and offers an Up link.
		String page = app.secure("/folder.browse", "p", importFolder.getAbsolutePath());
		assertTrue(page, page.contains(">pst</a>") && page.contains(">Up</a>"));
		// The ajax folder list escapes a folder name that XML would break on
		new File(importFolder, "R&D").mkdir();
		String folders = app.secure("/browse.folder.ajax", "p", importFolder.getAbsolutePath());
		assertTrue(folders, folders.contains("R&amp;D<"));
		// With no folder given, the page still shows a link ending in a slash.
		assertTrue(app.secure("/folder.browse").contains("/</a>"));
	}

	/** Excluded folders: add one, save the list, delete one, restore the defaults. */
	@Test
	public void i_excludedFolders() throws Exception {
		// folder.add puts Inbox/Private on the excluded list shown by folder.edit.
		app.secure("/folder.add", "path", "Inbox/Private");
		String edit = app.secure("/folder.edit");
		assertTrue(edit, edit.contains("value=\"Inbox/Private\""));
		// The fields are sent in path and publicFolderExclusion pairs; the saved list replaces the
		// old one, so Inbox/Private is gone.
		String saved = app.secure("/folder.save", "path", "Inbox/Kept", "publicFolderExclusion", "false", "path", "Drafts",
				"publicFolderExclusion", "false");
		assertTrue(saved, saved.contains("Saved.") && saved.contains("value=\"Inbox/Kept\""));
		assertFalse(saved.contains("Inbox/Private"));
		// Deletes the row whose id follows the first delFolder( on the page; of the two saved
		// rows, one delete link is left.
		app.secure("/folder.delete", "id", id(saved, "delFolder("));
		assertEquals(1, app.secure("/folder.edit").split("javascript:void\\(delFolder\\(").length - 1);
		// Restoring the defaults drops Inbox/Kept.
		String restored = app.secure("/folder.restore");
		assertFalse(restored, restored.contains("Inbox/Kept"));
	}
}
