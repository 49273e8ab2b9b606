/*
 * Creates remote archive user accounts for mailboxes on one background worker reached through a
 * shared singleton. addJob and addJobs queue mailboxes only while the worker runs. The worker
 * drains the queue in batches, each using one database session and the loaded archive server, and
 * sleeps when the queue is empty. For each mailbox it reloads the stored record, merges the
 * transferred and enabled flags, and creates the user in a transaction; when the archive server is
 * unusable or creation fails, it requests a user-create job through UserService. stop() and
 * start() share one Syncher, so its queue survives a restart.
 */
package com.fenmeto.everymail.journal.web.synchronize;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.ArchiveServer;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.interfaces.IMailbox;
import com.fenmeto.everymail.journal.web.model.ArchiveServerService;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.MailServerService;
import com.fenmeto.everymail.journal.web.model.MailboxService;
import com.fenmeto.everymail.journal.web.model.TransferService;
import com.fenmeto.everymail.journal.web.model.UserService;
import com.fenmeto.everymail.journal.web.transfer.factory.TransferAdapterFactory;
import com.fenmeto.util.EmptyUtil;

import java.util.Collection;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class AsynchronousUserCreator {

	private static final Logger logger = Logger
			.getLogger(AsynchronousUserCreator.class);

	private class Syncher implements Runnable {

		private volatile boolean running = false;
		/**
		 * Created lazily by the first addJob and kept across restarts, so leftover mailboxes are
		 * processed by the next thread.
		 */
		private Queue<IMailbox> mailboxes;

		public void run() {
			Session session = null;
			String strMailbox = null;
			while (running) {
				Mailbox mailbox = null;
				try {
					if (!EmptyUtil.isEmpty(mailboxes)) {
						TransferService transferService = ServiceLocator.locate(TransferService.class);
						ArchiveServerService archiveServerService = ServiceLocator.locate(ArchiveServerService.class);
						MailboxService mailboxService = ServiceLocator.locate(MailboxService.class);
						MailServerService mailServerService = ServiceLocator
								.locate(MailServerService.class);
						DBService dbService = ServiceLocator
								.locate(DBService.class);
						session = dbService.openSession();
						// One session and one archive server serve the whole batch; the session is
						// closed in finally after the batch.
						ArchiveServer archiveServer = archiveServerService.loadArchiveServer(session);
						// A stop ends the batch after the current mailbox; the rest stay queued for the
						// next start, which waits for this thread.
						while (running && !mailboxes.isEmpty()) {
							IMailbox iMailbox = mailboxes.poll();
							MailServer server = null;
							// Without a mail server id, the lookup by address is made with a null
							// server.
							if (iMailbox.getMailServerId() != null) {
								server = mailServerService.load(session,
										iMailbox.getMailServerId(),
										MailServer.class);
							}
							strMailbox = iMailbox.getEmailAddress();
							mailbox = mailboxService.loadByAddress(session, strMailbox, false, server);
							if (mailbox != null) {
                                if (mailbox.isJournalMailbox()) {
                                    logger.info("Skipping user creation for mailbox [" + strMailbox + "] because its marked as a journal mailbox.");
                                    // This break ends the whole batch, not just this mailbox; the
                                    // rest stay queued, and because the queue is not empty, the
                                    // worker opens a new session and continues without waiting.
                                    break;
                                }
								else if (archiveServer.isActive()
										&& TransferAdapterFactory
												.getInstance()
												.getAdapter(archiveServer)
												.test(archiveServer)) {
									logger.info("Commencing user creation for mailbox ["
												+ strMailbox + "]");
									// The mailbox counts as transferred only if both the stored
									// and the queued mailbox say so, and as enabled if either
									// does. Example: stored transferred and queued not transferred
									// gives false, so creation is attempted.
									boolean transferred = mailbox.isTransferred() && iMailbox.isTransferred();
									boolean toBeEnabled = mailbox.isEnabled() || iMailbox.isEnabled();
									mailbox.setTransferred(transferred);
									mailbox.setSync(toBeEnabled);

									// Creation runs only for mailboxes not yet transferred that
									// are LDAP-enabled or imported; the else branch logs why the
									// others are skipped.
									if (!mailbox.isTransferred() && (mailbox.isLdapEnabled() || mailbox.isImported())) {
										Transaction tx = null;
										try {
											tx = session.beginTransaction();
											// The result of createUser becomes the transferred
											// flag, committed with the transaction.
											mailbox.setTransferred(transferService
													.createUser(session, archiveServer, mailbox));
											tx.commit();
										} catch (Exception e) {
											// Rolls back only an open transaction; the user-create
											// job is then requested in the same session, outside
											// the rolled-back transaction.
											if (tx != null && tx.isActive()) {
												tx.rollback();
											}
											ErrorHandler.handleError(
													e,
													"Failed to create remote (archive) user account for mailbox ["
															+ mailbox.getEmailAddress()
															+ "].  A user create job will be "
															+ "scheduled.");
											UserService userService = ServiceLocator
													.locate(UserService.class);
											userService.createUserCreateJob(session, mailbox,
													true);
										}
									} else {
										if (mailbox.isTransferred()) {
											logger.info("Skipping remote user account creation for "
													+ "mailbox ["
													+ mailbox.getMailbox()
													+ "]. Mailbox already "
													+ "transferred.");
										} else if (!mailbox.isLdapEnabled()) {
											logger.info("Skipping remote user account creation for "
													+ "mailbox ["
													+ mailbox.getMailbox()
													+ "]. Mailbox is disabled on the server.");
										}
									}
								} else {
									// An inactive archive server or a failed connection test
									// defers this mailbox to a user-create job.
									logger.warn("User creation for archive server ["
											+ archiveServer.getHost()
											+ "] could not proceed as the server "
											+ "was sidabled or failed the connection test.  "
											+ "A user create job will be scheduled.");
									UserService userService = ServiceLocator
                                        .locate(UserService.class);
									userService.createUserCreateJob(session, mailbox,
											true);
								}
							} else {
								// An unknown or deleted mailbox is only logged; no job is
								// requested.
								logger.error("Failed to create remote user account for mailbox ["
										+ strMailbox
										+ "].  "
										+ "No such mailbox could be found or is "
										+ "marked as deleted.");
							}
						}
					}
				} catch (Exception e) {
					// Any exception that reaches here ends the batch; if a mailbox was loaded in
					// it, the last one gets a user-create job, and a failure to request that job
					// is only logged.
					ErrorHandler.handleError(e,
							"Error processing asynchronous user creation tasks");
					if (mailbox != null) {
						try {
							UserService userService = ServiceLocator
									.locate(UserService.class);
							userService.createUserCreateJob(session, mailbox,
									true);
						} catch (ServiceException se) {
							logger.warn(se.getMessage());
						}
					}
				} finally {
					DBService.closeSession(session);
				}

				// Checking the queue and waiting under the lock that addJob, addJobs and stop also
				// take keeps their notify from being missed.
				synchronized (this) {
					if (running && EmptyUtil.isEmpty(mailboxes)) {
						try {
							this.wait();
						} catch (InterruptedException ie) {
							ErrorHandler
									.handleWarning(ie,
											"Asynchronous user creator interrupted");
						}
					}
				}
			}
		}

		/**
		 * Synchronized with the worker's wait so the notify reaches it; creates the queue on first
		 * use.
		 */
		protected synchronized void addJob(IMailbox mailbox) {
			assertMailboxes();
			mailboxes.add(mailbox);
			this.notifyAll();
		}

		protected synchronized void addJobs(Collection<IMailbox> boxes) {
			assertMailboxes();
			mailboxes.addAll(boxes);
			this.notifyAll();
		}

		private void assertMailboxes() {
			if (mailboxes == null) {
				mailboxes = new ConcurrentLinkedQueue<IMailbox>();
			}
		}

		/**
		 * Wakes a waiting worker so that it leaves its loop.
		 */
		private synchronized void stop() {
			running = false;
			this.notifyAll();
		}

		public boolean isRunning() {
			return running;
		}
	}

	/**
	 * A single instance, created eagerly and shared by all callers.
	 */
	private static final AsynchronousUserCreator instance = new AsynchronousUserCreator();

	private Syncher syncher;
	private Thread syncherThread = null;
	private Thread stoppedThread = null;

	public static final AsynchronousUserCreator getInstance() {
		return instance;
	}

	public void addJob(IMailbox mailbox) {
		if (syncher != null && syncher.isRunning()) {
			syncher.addJob(mailbox);
		} else {
			// Mailboxes added while the worker is not running are dropped with only this warning;
			// addJobs behaves the same.
			logger.warn(this.getClass().getSimpleName() + " is not running");
		}
	}

	public void addJobs(Collection<IMailbox> mailboxes) {
		if (syncher != null && syncher.isRunning()) {
			syncher.addJobs(mailboxes);
		} else {
			logger.warn(this.getClass().getSimpleName() + " is not running");
		}
	}

	public synchronized void stop() {
		if (syncher != null && syncher.isRunning()) {
			logger.info("Stopping [" + this.getClass().getSimpleName() + "]");
			syncher.stop();
			// The thread is kept so that the next start() can join it before starting another.
			stoppedThread = syncherThread;
			syncherThread = null;
		} else {
			logger.warn("Stop called on [" + this.getClass().getSimpleName()
					+ "] but a thread is not running.  "
					+ "Stop request will be ignored.");
		}
	}

	public boolean isRunning() {
		if (syncher != null && syncher.isRunning()) {
			return true;
		}
		return false;
	}

	public synchronized void start() {
		if (stoppedThread != null) {
			// A stopped thread may still be finishing its batch; wait for it to exit.
			try {
				// There is no timeout: start(), and any other synchronized call on this object,
				// blocks until that thread exits.
				stoppedThread.join();
			} catch (InterruptedException ie) {
				// Restores the interrupt flag and starts nothing; stoppedThread is kept, so the
				// next start() joins it again.
				Thread.currentThread().interrupt();
				logger.warn("Start of [" + this.getClass().getSimpleName()
						+ "] interrupted while waiting for the previous thread to exit.");
				return;
			}
			stoppedThread = null;
		}
		if (syncherThread == null) {
			logger.info("Starting " + this.getClass().getSimpleName() + "]");
			if (syncher == null) {
				syncher = new Syncher();
			}
			// A stopped Syncher is reused with its queue rather than replaced.
			if (!syncher.isRunning()) {
				// Set before the thread is started, so a stop() that follows at once is not lost.
				syncher.running = true;
				syncherThread = new Thread(syncher, syncher.getClass()
						.getSimpleName());
				syncherThread.start();
			}
		} else {
			logger.warn("Start called on [" + this.getClass().getSimpleName()
					+ "] but a thread is already running.  "
					+ "Start request will be ignored.");
		}
	}
}
