/*
 * Runs a background polling loop that purges journal messages for each enabled mail server, first
 * from the server's journal mailbox and then from the local repository. start() launches a thread
 * on run(), which waits pollTimeMilliseconds between cycles and opens one Hibernate session for
 * the whole cycle. Remote purge connects a MailStore, deletes each listed message by its remote
 * path and marks it purged in its own transaction. Local purge then deletes each listed message
 * row in its own transaction. The running and paused flags are changed under the object's lock by
 * start, stop, pause and unpause, and the loop checks them between servers and remote messages.
 */
package com.fenmeto.everymail.journal.web.synchronize;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.MessageNotFoundException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.adapter.MailStore;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.domain.Message;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreAuthenticator;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreHost;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.MailServerService;
import com.fenmeto.everymail.journal.web.model.MessageService;
import com.fenmeto.util.EmptyUtil;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class MailboxCleaner implements Runnable {

	static Logger logger = Logger.getLogger(MailboxCleaner.class);
	private Thread thread;
	private boolean running = false;
	private boolean paused = false;
	/**
	 * Default is 300000 ms, five minutes; a new value takes effect at the next wait.
	 */
	private long pollTimeMilliseconds = 300000;
	/**
	 * Passed unchanged to both message listing queries; it stays 0 unless setQueryBatchSize is
	 * called.
	 */
	private int queryBatchSize = 0;
	
	
	@Override
	public void run() {
		List<Message> messages = null;
		List<MailServer> servers = null;
		Mailbox mailbox = null;
		Session session = null;
		MailStore store = null;
		IMailStoreAuthenticator auth = null;
		IMailStoreHost host = null;
		
		while (running) {
			try {
				MessageService messageService = ServiceLocator.locate(MessageService.class);
				MailServerService mailServerService = ServiceLocator.locate(MailServerService.class);
				DBService dbService = ServiceLocator.locate(DBService.class);
				
				// wait needs this object's monitor, and checking running under the lock means a
				// stop() that ran just before this block skips the wait entirely.
				synchronized(this) {
					if (running) {
						try {
							// Wait for the poll interval, and keep waiting while paused.
							do {
								// A notifyAll from stop or unpause ends the wait early, and stop
								// also clears paused so the do-while exits. pause alone does not
								// notify, so a paused thread re-waits a full interval each time.
								// An interrupt leaves the loop even while paused, and the paused
								// checks below then skip the work.
								wait(pollTimeMilliseconds);
							} while (paused);							
						} catch (InterruptedException e) {
						}
					}
				}

				// Checked again because stop() may be what ended the wait.
				if (running) {
					try {
						session = dbService.openSession();
						// Every server returned here shares this one session for the rest of the
						// cycle.
						servers = mailServerService.listEnabled(session, true);
					
						if (servers != null) {
							for(MailServer server : servers) {
								// Checked per server, so a pause() during a cycle skips the
								// remaining servers' remote purge without ending the loop.
								if (!paused) {
									// Purge from remote server if needed.
									if (server.isJournalActive() 
											&& server.getJournal() != null 
											&& server.isJournalDelete()) {
										
										mailbox = server.getJournal();
										if (mailbox.isEnabled()) {
											// Reached only when the server has an active journal,
											// a journal mailbox and journal deletion turned on,
											// and the mailbox is enabled; a null or empty list
											// skips connecting entirely.
											messages = messageService.listJournalMessagesForRemotePurge(session, server, queryBatchSize);
											if (!EmptyUtil.isEmpty(messages)) {
												try {
													store = new MailStore(server, session);
													auth = store.getAdapter().getJournalAuthenticator(server);
													host = store.getAdapter().getMailboxHost(server, mailbox);
													// One connection per server; the finally below
													// disconnects it even if something throws out of the
													// message loop.
													store.connect(host, auth);
													Transaction tx = null;
													for(Message message: messages) {
														if (!paused) {
															if (message.isJournal()) {
																// Delete the message remotely
																if (running) {
																	// Messages already marked purged are only logged, so
																	// a message listed again is not deleted remotely a
																	// second time.
																	if (!message.isPurged()) {
																		try {
																			logger.info(new StringBuilder()
																				.append("Purging message ID [")
																				.append(message.getIdAsString())
																				.append("] (")
																				.append(message.getRemotePath())
																				.append(") from the journal mailbox on server [")
																				.append(server.getName())
																				.append("]")
																				.toString());
																			
																			try {
																				// A MessageNotFoundException counts as already gone:
																				// it is logged and the message is still marked
																				// purged below. Any other exception jumps to the
																				// catch and skips the mark, so the message stays
																				// unpurged.
																				store.getAdapter().delete(message.getRemotePath());																			
																			} catch (MessageNotFoundException e) {
																				
																				logger.warn(new StringBuilder()
																						.append("Message [")
																						.append(message.getRemotePath())
																						.append("] could not be located in journal mailbox for Mail Server [")
																						.append(server.getName())
																						.append("] during purge.  Local reference will be removed.")
																						.toString());
																			}
																			
																			tx = session.beginTransaction();
		
																			// Mark it just in case the local delete fails. Next purge cycle can try to do the local again
																			message.setPurged(true);
																			message.setDatePurged(new Date());
																			tx.commit();
																		}
																		catch (Exception e) {
																			// tx is shared across messages, so the isActive
																			// check keeps a transaction already committed for an
																			// earlier message, or one never begun for this
																			// message, from being rolled back.
																			if (tx != null && tx.isActive()) {
																				tx.rollback();
																			}
																			ErrorHandler.handleError(e, "Error updating message");
																		}																	
																	} else {
																		logger.info(new StringBuilder()
																			.append("Message [")
																			.append(message.getRemotePath())
																			.append("], ID: ")
																			.append(message.getIdAsString())
																			.append(" will not be purged as it is already marked as purged.")
																			.toString());																	
																	}
																} else {
																	logger.info("Cleaner has been stopped while purging messages.");
																}
															} else {
																// Messages not flagged as journal messages are not purged on the server.
																logger.warn(new StringBuilder()
																		.append(this.getClass().getSimpleName())
																		.append(" attempted to purge a journal message [")
																		.append(message.getIdAsString())
																		.append("] but it was not marked as a journal message in the local repository.")
																		.toString());																
															}
														}
													}
												} finally {
													if (store != null) {
														store.disconnect();
														// Nulling matters because store outlives this
														// server. If building the MailStore for a later
														// server throws, this finally would otherwise
														// disconnect the earlier store a second time.
														store = null;
													}
												}
											}											
										} else {
											logger.warn(new StringBuilder()
												.append(this.getClass().getSimpleName())
												.append(" attempted to purge messages from mailbox [")
												.append(mailbox.getName())
												.append("] but the mailbox was disabled.")
												.toString());											
										}
									} else {
										logger.info(new StringBuilder()
											.append(this.getClass().getSimpleName())
											.append(" attempted to purge messages from server [")
											.append(server.getName())
											.append("] but the server does not having journaling enabled or does not have a journal mailbox defined.")
											.toString());										
									}
								}
									
								// Local purge runs for every enabled server whatever its journal
								// settings, but it is also skipped while paused.
								if (!paused) {
									// Purge from local repository if needed.
									messages = messageService.listJournalMessagesForLocalPurge(session, server, queryBatchSize);
									if (!EmptyUtil.isEmpty(messages)) {
										logger.info(new StringBuilder()
											.append("Purging [")
											.append(messages.size())
											.append("] messages from the local repository...")
											.toString());
										Transaction tx = null;
										// Unlike the remote loop, this loop checks neither paused
										// nor running per message, so a started batch runs to the
										// end.
										for(Message message : messages) {
											logger.info(new StringBuilder()
												.append("Purging message ID [")
												.append(message.getIdAsString())
												.append("] from the local repository")
												.toString());
											try {
												tx = session.beginTransaction();
												// Each delete commits on its own. A failure is
												// reported and rolled back, and the loop goes on, so
												// one bad row does not block the rest.
												session.delete(message);
												tx.commit();
											} catch (Exception e) {
												ErrorHandler.handleError(e, "Error deleting message");
												if (tx != null && tx.isActive()) {
													tx.rollback();
												}									
											}
										}
									} else {
										if (logger.isDebugEnabled()) {
											logger.debug("No messages ready for local purge");
										}
									}
								}
							}
						} else {
							logger.info(new StringBuilder()
								.append(this.getClass().getSimpleName())
								.append(" does not have any servers to purge")
								.toString());							
						}
				
					} finally {
						// Closed every cycle, so each poll works with a fresh session.
						DBService.closeSession(session);
					}
				}
			} catch (Exception e) {				
				// Catching here keeps the thread alive: an error ends only the current cycle, and
				// the loop goes back to waiting while running is still true.
				ErrorHandler.handleError(e, "Error cleaning journal mailbox for server");				
			}			
					
		}
	}

	/**
	 * running is set here, before the thread is started, so a stop() that follows at once is not
	 * lost.
	 */
	public synchronized void start() {
		if (!running) {
			running = true;
			thread = new Thread(this, this.getClass().getSimpleName());
			thread.start();
		}
	}
	
	public synchronized void stop() {
		if (running) {
			// paused must be cleared too, or the do-while in run would keep re-waiting instead of
			// exiting.
			paused = false;
			running = false;
		}
		// Notifies even when already stopped, waking a waiting thread at once instead of after the
		// rest of the poll interval.
		this.notifyAll();
	}
	
	public long getPollTimeMilliseconds() {
		return pollTimeMilliseconds;
	}

	public void setPollTimeMilliseconds(long pollTimeMilliseconds) {
		this.pollTimeMilliseconds = pollTimeMilliseconds;
	}

	public boolean isRunning() {
		return running;
	}

	public int getQueryBatchSize() {
		return queryBatchSize;
	}

	public void setQueryBatchSize(int queryBatchSize) {
		this.queryBatchSize = queryBatchSize;
	}

	public boolean isPaused() {
		return paused;
	}
	
	/**
	 * Does not notify: a waiting thread stays in the do-while, and a thread mid-cycle stops at its
	 * next paused check.
	 */
	public synchronized void pause() {
		paused = true;
	}
	/**
	 * Wakes the waiting thread so a cycle starts at once instead of after the remaining poll
	 * interval.
	 */
	public synchronized void unpause() {
		paused = false;
		this.notifyAll();
	}

}
