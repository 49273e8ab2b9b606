/*
 * Synchronizes one journal mailbox per task. It loads the mailbox, connects to its mail server
 * and, when needed, verifies and stores the mailbox access path. It then loops: index a batch of
 * messages capped by a monitor and, while the archive server is active, purge expired remote
 * copies, transfer messages through a domain filter and delete archived remote copies. The
 * superclass pause and running flags are checked between steps, and one Hibernate session is
 * shared by all steps, with each database change committed in its own transaction. A failure is
 * kept, the store is disconnected, and the failure is rethrown at the end, wrapped as a
 * ConnectionException when it is a network error; isBackOff defers to the mail synchronizer.
 */
package com.fenmeto.everymail.journal.web.synchronize;

import com.fenmeto.everymail.journal.config.ApplicationProperties;
import com.fenmeto.everymail.journal.config.ServiceSettings;
import com.fenmeto.everymail.journal.error.ConnectionException;
import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.MessageNotFoundException;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.adapter.MailStore;
import com.fenmeto.everymail.journal.web.domain.ArchiveServer;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.domain.Message;
import com.fenmeto.everymail.journal.web.flavor.FlavorFactory;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreAuthenticator;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreFlavor;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreHost;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreSession;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizer;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizerTask;
import com.fenmeto.everymail.journal.web.interfaces.ITransferFactory;
import com.fenmeto.everymail.journal.web.interfaces.ITransferFilter;
import com.fenmeto.everymail.journal.web.model.ArchiveServerService;
import com.fenmeto.everymail.journal.web.model.GlobalService;
import com.fenmeto.everymail.journal.web.model.MailServerService;
import com.fenmeto.everymail.journal.web.model.MailboxService;
import com.fenmeto.everymail.journal.web.model.MessageService;
import com.fenmeto.everymail.journal.web.model.Synchronizers;
import com.fenmeto.everymail.journal.web.model.TransferService;
import com.fenmeto.everymail.journal.web.synchronize.filter.JournalTransferFilter;
import com.fenmeto.everymail.journal.web.synchronize.monitor.MaxMessagesIndexMonitor;
import com.fenmeto.everymail.journal.web.synchronize.task.MailboxSynchronizeTask;
import com.fenmeto.everymail.journal.web.transfer.factory.EnvelopeTransferFactory;
import com.fenmeto.everymail.journal.web.transfer.factory.StandardTransferFactory;
import com.fenmeto.util.EmptyUtil;

import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class JournalSynchronizer extends MailSynchronizer {
	
	/**
	 * Shared logger; its debug level also switches the mail store session's debug output on or
	 * off.
	 */
	static Logger logger = Logger.getLogger(JournalSynchronizer.class);

	public JournalSynchronizer() {
	}
	
	@Override
	protected void process(ISynchronizerTask task, Session session) throws Exception {
		
		// Holds the failure from the main block so it can be rethrown after the finally block has
		// disconnected the store; it stays null when the mailbox is missing, disabled or not the
		// journal, so process then returns normally.
		Exception ex = null;

		// Every task passed here must be a MailboxSynchronizeTask, or this cast throws
		// ClassCastException.
		MailboxSynchronizeTask jTask = (MailboxSynchronizeTask)task;
		
		MailServerService service = ServiceLocator.locate(MailServerService.class);
		
		Mailbox mailbox = service.load(session, jTask.getMailboxId(), Mailbox.class);

		// A mailbox id that loads nothing leaves both values null, and the method then does
		// nothing.
		MailServer mailServer = mailbox != null ? mailbox.getMailServer() : null;
		
		MailboxService mservice = ServiceLocator.locate(MailboxService.class);
		
		String accessPath = null;
		
		if ( mailbox != null ) {
			
			// Only the mailbox set as the server's journal is processed; any other mailbox is
			// logged and skipped, and a disabled journal mailbox is skipped silently.
			if ( mailServer.getJournal() != null && mailServer.getJournal().equals(mailbox) ) {
				
				if ( mailbox.isEnabled() ) {
					
					// The store is created outside the try so the finally block can disconnect it
					// on every exit path.
					MailStore store = new MailStore(mailServer, session);
					
					IMailStoreAuthenticator auth = store.getAdapter().getJournalAuthenticator(mailServer);
					
					IMailStoreHost host = store.getAdapter().getMailboxHost(mailServer, mailbox);
					
					IMailStoreSession iSession = null;
					
					// Set only by doIndex returning true; a pause or stop breaks out of the loop
					// while it is still false.
					boolean indexingComplete = false;
					
					try {
						
						ArchiveServerService archiveServerService = ServiceLocator.locate(ArchiveServerService.class);
						GlobalService globalService = ServiceLocator.locate(GlobalService.class);
						
						ArchiveServer archiveServer = archiveServerService.loadArchiveServer(session);
						
						// The domain set is read once per run and later handed to
						// JournalTransferFilter.
						Set<String> serverDomains = globalService.getGlobalDomainList(session, archiveServer, archiveServer);

						// A failure to connect skips the rest of the try and lands in the outer
						// catch, which marks the mailbox unavailable for a ConnectionException.
						iSession = store.connect(host, auth);

						iSession.setDebug( logger.isDebugEnabled() );
						
						// Try to verify mailbox access path
						
						if ( mailbox.getMailboxAccessPath() == null || !mailbox.isMailboxAccessPathVerified() ) {
							// Verification runs only when the path is missing or unverified. Any
							// failure here is logged and swallowed, so indexing still runs with
							// the old path.
							try {
								
								setCurrentMessage(new StringBuilder("Verifying mailbox access path for [")
									.append(mailbox.getEmailAddress())
									.append("]")
									.toString());
								
								accessPath = mservice.getMailboxAccessPath(store.getAdapter(), mailbox, mailServer);
								
								// A null path leaves the mailbox unchanged and unverified, so
								// verification is tried again on the next run.
								if ( accessPath != null ) {
									
									Transaction tx = null;
									
									try {

										// The path and the verified flag are committed together. A
										// failure rolls back both and is only logged.
										tx = session.beginTransaction();
																				
										mailbox.setMailboxAccessPath(accessPath);
										
										mailbox.setMailboxAccessPathVerified(true);
										
										session.flush();
										
										tx.commit();

									} catch ( Exception e ) {
										
										if ( tx != null && tx.isActive() ) {
											tx.rollback();
										}
										ErrorHandler.handleError(e, new StringBuilder("Failure while updating mailboxAccessPath for [")
											.append(mailbox.getEmailAddress())
											.append("]")
											.toString());
									}
									
								}
								
							} catch ( Exception e ) {
								
								ErrorHandler.handleError(e, new StringBuilder("Error while verifying mailbox access path for [")
									.append(mailbox.getEmailAddress())
									.append("]")
									.toString());
								
							}
						}
						
						ServiceSettings serviceSettings = ApplicationProperties.getInstance().getSettings();
						
						// The monitor limits how many messages one doIndex pass handles, and its
						// count is reset at the start of each pass.
						MaxMessagesIndexMonitor monitor = new MaxMessagesIndexMonitor(serviceSettings.getIndexMaxMessages());
						
						// Each pass indexes and then transfers, so a large mailbox is handled over
						// several passes that alternate between the two phases until doIndex
						// reports completion.
						while(!indexingComplete) {
							
							if ( isPaused() || !isRunning() ) {
								break;
							}
							
							monitor.resetCount();
							
							if ( !isPaused() && isRunning() )  {
							
								// Indexing
								logger.info(new StringBuilder("Commencing message index for mailbox [")
									.append(mailbox.getEmailAddress())
									.append("]")
									.toString());
								indexingComplete = doIndex(mailbox, archiveServer, store, session, false, monitor);
									
							}	
							
							// With an inactive archive server the loop only indexes until indexing
							// is complete, and no transfer or deletion runs.
							if ( archiveServer.isActive() && !isPaused() && isRunning() ) { 
								
								logger.info(new StringBuilder("Commencing message transfer for mailbox [")
									.append(mailbox.getEmailAddress())
									.append("]")
									.toString());

								ITransferFactory factory = null;
								
								IMailStoreFlavor flavour = FlavorFactory.getInstance().getFlavor(mailServer.getMailServerType());
								
								// Envelope journaling selects the envelope factory; both factories
								// receive the flavor looked up from the mail server type.
								if ( mailServer.isEnvelopeJournalingEnabled() ) {
									
									factory = new EnvelopeTransferFactory(mailServer, flavour);
									
								} else {
									
									factory = new StandardTransferFactory(mailServer, flavour);
									
								}
									
								ITransferFilter filter = new JournalTransferFilter(serverDomains, factory);
								
								// Expired messages are purged from the remote mailbox before the
								// transfer, and only when journal delete is enabled.
								if ( !isPaused() && isRunning() &&  mailServer.isJournalDelete() ) {
								
									doExpiredCleanup(mailbox, archiveServer, store, session);
								
								}
								
								if ( !isPaused() && isRunning() ) {
								
									// Cleanup sits in finally so archived remote copies are
									// removed even if the transfer throws. An exception thrown by
									// the cleanup replaces the transfer's exception.
									try {
	
										doTransfer(mailbox, archiveServer, store, filter, factory, session);
										
									} finally {
										
										if ( mailServer.isJournalDelete() ) {
											doTransferCleanup(mailbox, archiveServer, store, session);
										}
										
									}
									
								}
								
							} 
							
						}
						
					} catch (Exception e) {
						
						// Any failure, including one from either cleanup, ends the loop for this
						// run.
						ex = e;

						ErrorHandler.handleError(e, new StringBuilder("Failure while processing journal synchronizer task for server [")
							.append(mailServer.getHost())
							.append("]")
							.toString());
						
						// For a ConnectionException, the verified flag is cleared so the next run
						// re-verifies the access path; a failure to save this is only logged.
						if (e instanceof ConnectionException) {
							
							Transaction tx = null;
							
							try {

								tx = session.beginTransaction();
																		
								mailbox.setUnavailable(true);
								mailbox.setMailboxAccessPathVerified(false);
								
								session.flush();
								
								tx.commit();

							} catch ( Exception ite ) {
								
								if ( tx != null && tx.isActive() ) {
									tx.rollback();
								}
								ErrorHandler.handleError(ite, new StringBuilder("Failure while marking mailbox as unavailable for server [")
									.append(mailServer.getHost())
									.append("]")
									.toString());
							}
							
						}
						
					} finally {
						
						if ( store != null ) { 
							store.disconnect();
						}
						
					}
						
				}
				
			} else {
			
				logger.info(new StringBuilder("Skipping mailbox [")
					.append(mailbox.getEmailAddress())
					.append("] because it is NOT the journal mailbox")
					.toString());
				
			}
			
		}
		
		// A network error is rewrapped as a ConnectionException carrying the network error
		// message; any other exception is rethrown unchanged.
		if ( ex != null ) {
			
			if ( ErrorHandler.isNetException(ex) ) {
				ex = new ConnectionException(ErrorHandler.getNetErrorMessage(ex), ex, true);
			}
			
			throw ex;
		}
		
	}
	
	/**
	 * This is only used when journal delete is specified
	 */
	private int doTransferCleanup(Mailbox mailbox, ArchiveServer archiveServer, MailStore store, Session session) throws Exception {
		
		// Counts messages whose local record was deleted and committed, including those already
		// missing from the remote mailbox.
		int deletedCount = 0;
		
		if ( mailbox != null && mailbox.isEnabled() ) {

			MessageService messageService = ServiceLocator.locate(MessageService.class);
	
			MailServer server = mailbox.getMailServer();
	
			// The same four status flags are used here, in the list call and in the recount, so
			// the loop works through exactly the set being counted.
			long archivedCount = messageService.countMessagesForMailboxByArchiveStatus(session, server, mailbox, true, false, false, false);
			
			List<Message> messages = null;
			
			Transaction tx = null;
			
			logger.info(new StringBuilder("Commencing clean up for mailbox [")
				.append(mailbox.getEmailAddress())
				.append("] (")
				.append(archivedCount)
				.append(") messages)")
				.toString());
			
			// The initial count stays fixed as the denominator of the progress log, giving entries
			// such as 3/250, while archivedCount is recounted after each batch.
			long totalDeleteCount = archivedCount;
				
			if ( archivedCount > 0 ) {
	
				TransferService transferService = ServiceLocator.locate(TransferService.class);
				
					
				// Batches of MESSAGE_BATCH_SIZE are fetched until the recount reaches zero, a
				// batch comes back empty, or the synchronizer is paused or stopped.
				while ( archivedCount > 0 &&  !isPaused() && isRunning() ){
	
					messages = messageService.listMessagesForTransferByMailbox(session, server, mailbox, true, false, false, false, MESSAGE_BATCH_SIZE);
	
					if (EmptyUtil.isEmpty(messages)) {
						break;
					}
					
					for ( Message message : messages ) {
	
						if ( isPaused() || !isRunning() ) {
							// This break leaves only the for loop; the while condition then sees
							// the same pause or stop and exits as well.
							break;
						}
	
						transferService.doLoadPause(session, archiveServer);
						
						try {
							
							tx = session.beginTransaction();
							
							try {
		
								// A message not found remotely only raises a warning, and its
								// local record is still deleted, so it cannot stall the loop by
								// being listed again.
								store.getAdapter().delete(message.getRemotePath());
								
								logger.info(new StringBuilder("Deleted message [ID: ")
									.append(message.getIdAsString())
									.append("] (")
									.append(deletedCount + 1)
									.append("/")
									.append(totalDeleteCount)
									.append(")")
									.toString());
			
							} catch ( MessageNotFoundException mnfe ) {
								
								ErrorHandler.handleWarning(mnfe, new StringBuilder("Failed to locate message [")
									.append(message.getRemotePath())
									.append("] in journal mailbox for server [")
									.append(server.getHost())
									.append("]")
									.toString());
								
							}
							
							// The remote delete happens before the local commit. If the commit
							// fails, the local record survives the rollback although the remote
							// copy is already gone.
							session.delete(message);
							
							session.flush();
							
							tx.commit();
							
							deletedCount++;
							
						} catch ( Exception ex ) {
							
							if ( tx != null && tx.isActive() ) {
								tx.rollback();
							}
							
							// Any other failure rolls back the transaction and is rethrown, which
							// ends the cleanup and reaches the outer catch in process.
							throw ex;
							
						}
						
					}
	
					archivedCount = messageService.countMessagesForMailboxByArchiveStatus(session, server, mailbox, true, false, false, false);
	
				}
				
			}
	
			logger.info(new StringBuilder("Completed clean up for mailbox [")
				.append(mailbox.getEmailAddress())
				.append("] (")
				.append(deletedCount)
				.append(") messages deleted)")
				.toString());
			
		}
		
		return deletedCount;
		
	}
	
	/**
	 * Deletes expired journal messages from the remote mailbox; only used when journal delete is specified
	 */
	private int doExpiredCleanup(Mailbox mailbox, ArchiveServer archiveServer, MailStore store, Session session) throws Exception {
		
		// Counts committed local deletions, including messages already absent from the remote
		// mailbox.
		int deletedCount = 0;
		
		if ( mailbox != null && mailbox.isEnabled() ) {

			MessageService messageService = ServiceLocator.locate(MessageService.class);
	
			MailServer server = mailbox.getMailServer();
	
			List<Message> messages = null;
			
			// The purge count and the list call take only the server, so the selection is per
			// server rather than per mailbox.
			long archivedCount = messageService.countJournalMessagesForRemotePurge(session, server);
	
			long totalCount = archivedCount;
			
			Transaction tx = null;

			logger.info(new StringBuilder("Commencing clean up of expired items for mailbox [")
				.append(mailbox.getEmailAddress())
				.append("] (")
				.append(archivedCount)
				.append(") messages)")
				.toString());
			
			if ( archivedCount > 0 ) {
	
				TransferService transferService = ServiceLocator.locate(TransferService.class);
				
				// The loop runs on the same pattern as the transfer cleanup: fetch a batch, delete
				// each message, recount, and stop on zero, an empty batch, or a pause or stop.
				while ( archivedCount > 0 &&  !isPaused() && isRunning() ){
	
					messages = messageService.listJournalMessagesForRemotePurge(session, server, MESSAGE_BATCH_SIZE);
	
					if (EmptyUtil.isEmpty(messages)) {
						break;
					}
					
					for ( Message message : messages ) {
	
						if ( isPaused() || !isRunning() ) {
							break;
						}
	
						transferService.doLoadPause(session, archiveServer);
						
						try {
							
							tx = session.beginTransaction();
							
							try {
								
								// The progress line is logged before the remote delete, so it
								// appears even when that delete then fails.
								logger.info(new StringBuilder("Deleting message [ID: ")
									.append(message.getIdAsString())
									.append("] (")
									.append(deletedCount + 1)
									.append("/")
									.append(totalCount)
									.append(")")
									.toString());
								
								store.getAdapter().delete(message.getRemotePath());
								
								
							} catch ( MessageNotFoundException mnfe ) {
								
								ErrorHandler.handleWarning(mnfe, new StringBuilder("Failed to locate message [")
									.append(message.getRemotePath())
									.append("] in journal mailbox for server [")
									.append(server.getHost())
									.append("]")
									.toString());
								
							}
							
							session.delete(message);
							
							session.flush();
							
							tx.commit();
							
							deletedCount++;
							
						} catch ( Exception ex ) {
							
							// The failure is logged with the message id and remote path, rolled
							// back and rethrown, so process skips the transfer for this run.
							ErrorHandler.handleError(ex, new StringBuilder("Failed to delete message [ID: ")
								.append(message.getIdAsString())
								.append("] @ [")
								.append(message.getRemotePath())
								.append("] in journal mailbox for server [")
								.append(server.getHost())
								.append("]")
								.toString());
							
							if ( tx != null && tx.isActive() ) {
								tx.rollback();
							}
							
							throw ex;
							
						}
						
					}
	
					archivedCount = messageService.countJournalMessagesForRemotePurge(session, server);
	
				}
				
			}
	
			logger.info(new StringBuilder("Completed clean up or expired items for mailbox [")
				.append(mailbox.getEmailAddress())
				.append("] (")
				.append(deletedCount)
				.append(") messages deleted)")
				.toString());
			
		}
		
		return deletedCount;
		
	}

	/**
	 * Returns whether the mail synchronizer is currently processing
	 */
	@Override
	public boolean isBackOff() {
		
		try {
		
			// The journal synchronizer backs off while the mail synchronizer is processing.
			ISynchronizer sync = Synchronizers.getInstance().getSynchronizer(MailSynchronizer.class);
			
			// When no mail synchronizer is registered, there is nothing to wait for.
			if ( sync == null ) {
				return false;
			}
			
			return sync.isProcessing();
			
		} catch (ServiceException se) {
			// A lookup failure is logged and treated as no back-off.
			ErrorHandler.handleError(se, new StringBuilder("Error locating synchronizer [")
				.append(MailSynchronizer.class)
				.append("]")
				.toString());
		}
		
		return false;
	}
	
}
