/*
 * Checks every active mailbox on an active mail server. For each one it opens a store on the
 * mailbox's server, connects in journal or backup mode depending on the mailbox type, works out
 * and stores the mailbox access path, then lists the mailbox's folders. The first failure stops
 * the run with a message naming the mailbox. SUCCESS requires all mailboxes to pass, and an empty
 * list gives SKIPPED.
 */
package com.fenmeto.everymail.journal.web.diagnostics.tester;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.adapter.MailStore;
import com.fenmeto.everymail.journal.web.diagnostics.GenericTestResult;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.interfaces.IDiagnosticTester;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreFolder;
import com.fenmeto.everymail.journal.web.model.MailboxService;
import com.fenmeto.util.EmptyUtil;

import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Test to verify transfer of a mailbox can occur by navigating to the
 * mailboxes default folder
 */
public class MailboxTest extends AbstractSessionTester {
	private static Logger logger = Logger.getLogger(MailboxTest.class);
	
	@Override
	public void test(Session session, GenericTestResult result)
			throws ExchangeSyncException {

		MailboxService service = ServiceLocator.locate(MailboxService.class);
		
		List<Mailbox> boxes = service.listAllMailServerActiveActive(session);
		if (!EmptyUtil.isEmpty(boxes)) {
			MailStore store = null;
			MailboxService mservice = ServiceLocator.locate(MailboxService.class);
			for (Mailbox box : boxes) {
				try {
					// A mailbox with no mail server is skipped without any effect on the result.
					if (box.getMailServer() != null) {
						try {
							store = new MailStore(box.getMailServer(), session);
					
							if (box.isJournalMailbox()) {
								store.connectForJournal();
								// The access path is computed from the connected store's adapter,
								// so it can only be worked out after connecting; it is set on the
								// box before the folders are listed.
								String accessPath = mservice.getMailboxAccessPath(store.getAdapter(), box, box.getMailServer());
								box.setMailboxAccessPath(accessPath);
							} else {
								store.connectForBackup();
								String accessPath = mservice.getMailboxAccessPath(store.getAdapter(), box, box.getMailServer());
								box.setMailboxAccessPath(accessPath);
							}
								
							Collection<IMailStoreFolder> folders = store.getAdapter().listFolders(box.getMailServer(), box);
							// A null or empty folder list only skips the log line; the mailbox
							// still counts as passed.
							if (folders != null && folders.size() > 0) {
								logger.info(new StringBuilder("Verified folder access to mailbox [")
								.append(box.getEmailAddress()).append("]").toString());
							}
						} finally {
							// The store is disconnected and cleared after every mailbox, so the
							// next iteration starts with no store open.
							if (store != null) {
								store.disconnect();
								store = null;
							}
						}
					}
				} catch (ExchangeSyncException e) {
					String message = null;
					if (ErrorHandler.isNetException(e)) {
						message = ErrorHandler.getNetErrorMessage(e);
					} else {
						message = ErrorHandler.getSimpleErrorMessage(e);
					}
					message = new StringBuilder("Mailbox [")
									.append(box.getEmailAddress())
									.append("]<br/>")
									.append(message).toString();
					result.setMessage(message);
					throw e;
				}
			}

			result.setResult(IDiagnosticTester.IDiagnosticTesterResult.DiagnosticResult.SUCCESS);
		} else {
			result.setResult(IDiagnosticTester.IDiagnosticTesterResult.DiagnosticResult.SKIPPED);
			result.setMessage("No active mailboxes bound to an active mail server");
		}

	}
}
