/*
 * Synchronizes one mailbox's contacts from its back-end mail server into the local database, then
 * pushes them to the archive server. Each listed contact is matched by email address, created or
 * overwritten, and flagged for transfer. If the archive server is active and passes its test,
 * every flagged contact is created there and its flag is cleared. The run's start time becomes the
 * mailbox's new contact-sync mark only when this whole pass finishes. Every failure is caught and
 * handed to ErrorHandler rather than thrown to the caller.
 */
package com.fenmeto.everymail.journal.web.synchronize;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.adapter.MailStore;
import com.fenmeto.everymail.journal.web.adapter.exchange.ExchangeContactFilter;
import com.fenmeto.everymail.journal.web.domain.ArchiveServer;
import com.fenmeto.everymail.journal.web.domain.Contact;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreAuthenticator;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreContact;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreHost;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreSession;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizerTask;
import com.fenmeto.everymail.journal.web.interfaces.ITransferAdapter;
import com.fenmeto.everymail.journal.web.model.ArchiveServerService;
import com.fenmeto.everymail.journal.web.model.ContactService;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.MailboxService;
import com.fenmeto.everymail.journal.web.synchronize.task.ContactSynchronizeTask;
import com.fenmeto.everymail.journal.web.transfer.factory.TransferAdapterFactory;
import com.fenmeto.util.EmptyUtil;

import java.util.Collection;
import java.util.Date;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class ContactSynchronizer extends AbstractSynchronizer {
	
	static Logger logger = Logger.getLogger(ContactSynchronizer.class);

	@Override
	protected void process(ISynchronizerTask task, Session session)
			throws Exception {
		// We declare the mailbox variable outside the loop so we can simply attempt to update the ContactSynchronizeLastRun during the finally clause,
		// regardless of any exceptions that might occur
		Mailbox mailbox = null;
		// Set true only after the archive transfer step completes. If the archive server is
		// disabled or unreachable it stays false, so the sync mark is not moved and the next run
		// lists the same modified contacts again.
		boolean success = false;
		// Taken before listing starts, so a contact edited while this run is in progress has a
		// change time at or after this mark and is picked up by the next run.
		Date runStart = new Date();
		Transaction tx = null;
		
		try {
			ContactSynchronizeTask cTask = (ContactSynchronizeTask)task;
		
			MailboxService mailboxService = ServiceLocator.locate(MailboxService.class);
			ContactService contactService = ServiceLocator.locate(ContactService.class);
		
			// A missing mailbox skips all work, and the finally block then does nothing because
			// mailbox is still null.
			mailbox = mailboxService.load(session, cTask.getMailboxId(), Mailbox.class);
		
			if(mailbox != null) {
				// A disabled mailbox is skipped without moving its sync mark, because success
				// stays false.
				if(mailbox.isEnabled()) {
					logger.info(new StringBuilder("Synchronizing contacts for mailbox [")
					.append(mailbox.getEmailAddress())
					.append("]").toString());
				
					Date lastRun = mailbox.getContactSynchronizeLastRun();
					
					// Establish a connection to the back end mail server via the mail store
					MailServer mailServer = mailbox.getMailServer();
	
					MailStore store = new MailStore(mailServer, session);
					IMailStoreAuthenticator auth = store.getAdapter().getBackupAuthenticator(mailServer);
					IMailStoreHost host = store.getAdapter().getMailboxHost(mailServer, mailbox);
					IMailStoreSession iSession = null;
					
					try {
						iSession = store.connect(host, auth);
						// Session debug output follows the logger's debug level.
						iSession.setDebug(logger.isDebugEnabled());
						
						Collection<IMailStoreContact> contacts = null;
						
						ExchangeContactFilter filter = new ExchangeContactFilter();
						
						// find any items that have been modified since the last run
						if(lastRun != null) {
							contacts = store.getAdapter().listContacts(mailServer, mailbox, filter, lastRun);
						}
						else {
							contacts = store.getAdapter().listContacts(mailServer, mailbox, filter);
						}
						
						// A null or empty list skips the upsert loop, but the transfer step below
						// still runs and sends contacts flagged by earlier runs.
						if(!EmptyUtil.isEmpty(contacts)) {
							Contact domainContact = null;
							Transaction tx1 = null;
	
							for(IMailStoreContact contact : contacts) {
								try {
									// One transaction per contact means contacts already saved
									// stay committed if a later one fails. The rethrow then
									// abandons the rest of the list and reaches the outer catch.
									tx1 = session.beginTransaction();
	
									// The lookup is scoped to this mailbox. Mailbox, recorded date
									// and address are set only when the contact is new. The other
									// fields are overwritten from the server on every run.
									domainContact = contactService.loadByAddress(session, mailbox, contact.getEmailAddress());
									
									if(domainContact == null) {
										domainContact = new Contact();
										domainContact.setMailbox(mailbox);
										domainContact.setDateRecorded(new Date());
										domainContact.setEmailAddress(contact.getEmailAddress());
									}
									
									domainContact.setBusinessAddress(contact.getBusinessAddress());
									domainContact.setCompanyName(contact.getCompanyName());
									domainContact.setDisplayAs(contact.getDisplayName());
									domainContact.setFaxNumber(contact.getFaxNumber());
									domainContact.setFirstName(contact.getFirstName());
									domainContact.setJobTitle(contact.getJobTitle());
									domainContact.setLastName(contact.getLastName());
									domainContact.setMobileNumber(contact.getMobileNumber());
									domainContact.setTelephoneNumber(contact.getTelephoneNumber());
									// This flag is what listContactsForTransfer selects on below,
									// so each created or updated contact is queued for the archive
									// server.
									domainContact.setTransfer(true);
									
	
									logger.info(new StringBuilder("Creating or updating contact [")
									.append(domainContact.getEmailAddress())
									.append("] for mailbox [")
									.append(mailbox.getEmailAddress())
									.append("]").toString());
	
									DBService.save(session, domainContact);
									tx1.commit();
								}
								catch(Exception e) {
									if(tx1 != null && tx1.isActive()) {
										tx1.rollback();
									}
									throw e;
								}
							}
						}
					}
					finally {
						if(store != null) {
							// The mail server connection is closed before the archive step,
							// whether or not listing or saving failed.
							store.disconnect();
						}
					}
				
					ArchiveServerService archiveServerService = ServiceLocator.locate(ArchiveServerService.class);
					ArchiveServer archiveServer = archiveServerService.loadArchiveServer(session);
					
					// An inactive archive server leaves contacts flagged in the database for a
					// later run.
					if(archiveServer.isActive()) {
						ITransferAdapter transferAdapter = TransferAdapterFactory.getInstance().getAdapter(archiveServer);
						// The adapter test must pass before any contact is sent. Otherwise the
						// step is skipped and logged.
						if(transferAdapter.test(archiveServer)) {
							// Finally, transfer any contacts that need to be transferred to the archive server
							Collection<Contact> transferContacts = contactService.listContactsForTransfer(session, mailbox);
							
							if(!EmptyUtil.isEmpty(transferContacts)) {
								Transaction tx1 = null;
								
								for(Contact transferContact : transferContacts) {
									logger.info(new StringBuilder("Transferring contact [")
									.append(transferContact.getEmailAddress())
									.append("] for mailbox [")
									.append(mailbox.getEmailAddress())
									.append("]").toString());
									
									try {
										// The remote create happens outside any transaction. The
										// flag is cleared only once it returns, so a failed create
										// leaves the contact flagged for retry.
										transferAdapter.createContact(archiveServer, archiveServer, mailbox, transferContact);
										
										tx1 = session.beginTransaction();
										
										transferContact.setTransfer(false);
										
										// Do this AFTER the transfer so that processing can resume in case an exception occurs
										tx1.commit();
									}
									catch(Exception e) {
										if(tx1 != null && tx1.isActive()) {
											tx1.rollback();
										}
										// Rethrowing stops the remaining transfers. Those contacts
										// keep their flag, and success stays false.
										throw e;
									}
								}
							}
							success = true;
						}
						else {
							logger.info(new StringBuilder("Transfer of contacts for [")
							.append(mailbox.getEmailAddress())
							.append("] will be skipped because the archive server is not available")
							.toString());
						}
					}
					else {
						logger.info(new StringBuilder("Transfer of contacts for [")
						.append(mailbox.getEmailAddress())
						.append("] will be skipped as the archive server is disabled")
						.toString());
					}
				}
			}
		}
		catch(Throwable ex) {
			// Throwable is caught here so that errors from any step are reported through
			// ErrorHandler instead of propagating to the caller.
			ErrorHandler.handleError(ex, "Failure while processing contact synchronization task.");
		}
		finally {
			// The time stamped is the start of this run, not the end.
			if(mailbox != null && success) {
				tx = null;
				try {
					// The mark is written in its own transaction. A failure is rolled back and
					// reported but not thrown, so the next run uses the older mark and re-lists
					// those contacts.
					tx = session.beginTransaction();
					mailbox.setContactSynchronizeLastRun(runStart);
					tx.commit();
				}
				catch(Exception e) {
					if(tx != null && tx.isActive()) {
						tx.rollback();
					}
					ErrorHandler.handleError(e, new StringBuilder("Error updating ContactSynchronizeLastRun for mailbox [")
					.append(mailbox.getEmailAddress())
					.append("]").toString());
				}
			}
		}
	}
}
