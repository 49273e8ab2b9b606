package com.fenmeto.everymail.journal.web.model;

import com.fenmeto.everymail.journal.config.ApplicationProperties;
import com.fenmeto.everymail.journal.config.ServiceSettings;
import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.error.TransferException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.ArchiveServer;
import com.fenmeto.everymail.journal.web.domain.ImportSource;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.domain.Message;
import com.fenmeto.everymail.journal.web.domain.ReIndexJob;
import com.fenmeto.everymail.journal.web.interfaces.IEnvelopeMailData;
import com.fenmeto.everymail.journal.web.interfaces.ITransferAdapter;
import com.fenmeto.everymail.journal.web.interfaces.ITransferFactory;
import com.fenmeto.everymail.journal.web.interfaces.ITransferMailItem;
import com.fenmeto.everymail.journal.web.interfaces.ITransferResult;
import com.fenmeto.everymail.journal.web.transfer.factory.TransferAdapterFactory;
import com.fenmeto.util.EmptyUtil;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * This class contains handlers for index tasks such as reindexing
 * messages.  Reindex jobs are created for messages, run against the
 * archive server with a retry schedule, and purged once no further
 * attempts are due.
 */
public class IndexService extends ServiceBase {

	private static Logger logger = Logger.getLogger(IndexService.class);
	
	/**
	 * Creates and returns a Message re-index job for the designated message
	 * using the provided Mailbox.  The {@link ReIndexJob} will contain the
	 * message details, plus the primary recipient.
	 * <p>
	 * The is the non-journal counterpart to create the message data for a journal
	 * based source.
	 * 
	 * @param mailbox
	 * 					The designated mailbox to use as the mailbox address
	 * @param message
	 * 					The message to generate the data for
	 * @return
	 * 					A {@link ReIndexJob} preloaded with all the parameters needed for perform
	 * 					re-indexing
	 * 
	 * @see #createMailboxReIndexJob
	 */
	public ReIndexJob createMailboxReIndexJob(Mailbox mailbox, Message message) {
		
		// A TreeSet keeps recipients sorted without duplicates, and throws NullPointerException on
		// a null address.
		Collection<String> recipients = new TreeSet<String>();
		ReIndexJob reIndexJob = createFromMessage(message);
		
		// The recipient comes from the message's own mailbox, while the mailbox address below
		// comes from the mailbox argument.
		recipients.add(message.getMailbox().getEmailAddress());
		reIndexJob.setRecipients(recipients);
		reIndexJob.setMailboxAddress(mailbox.getMailbox());
		
		return reIndexJob;
	}
	
	/**
	 * This is the journal counterpart to handle the scenario where messages
	 * are being archived as journal messages.  The owner of the ImportSource, if any,
	 * is used as both the recipient and the mailbox address.
	 * 
	 * @see #createMailboxReIndexJob
	 * 
	 * @param source
	 * 					The import source whose owner is used as the recipient
	 * @param message
	 * 					The message to generate the data for
	 * @return
	 * 					A {@link ReIndexJob} preloaded with all the parameters needed for perform
	 * 					re-indexing
	 * 					
	 */
	public ReIndexJob createMailboxReIndexJob(ImportSource source, Message message) {
		
		Collection<String> recipients = new TreeSet<String>();
		ReIndexJob reIndexJob = createFromMessage(message);
		
		// Without an owner the recipients stay empty and no mailbox address is set.
		if (source.getOwner() != null) {
			recipients.add(source.getOwner().getMailbox());
			reIndexJob.setMailboxAddress(source.getOwner().getMailbox());
		}
		
		reIndexJob.setRecipients(recipients);
		
		return reIndexJob;
	}
	
	/**
	 * Creates and returns a {@link ReIndexJob} for the designated {@link Message}
	 * using the {@link Mailbox} provided.  The envelope data of the original mail
	 * is used to populate the recipients and sender of the job.
	 * 
	 * @param mailbox
	 * 				The designated mailbox to use as the mailbox address
	 * @param message
	 * 				The message to generate the data for
	 * @param factory
	 * 				The factory used to read the envelope data
	 * @param item
	 * 				The transfer item holding the original mail
	 * @return
	 * 				A {@link ReIndexJob} preloaded with all the parameters needed for perform
	 * 				re-indexing
	 * @throws ExchangeSyncException
	 * 				A {@link ExchangeSyncException} is thrown if it is not possible to parse
	 * 				the envelope and extract the required information
	 * 				
	 */
	public ReIndexJob createEnvelopeReIndexJob(
		Mailbox mailbox, Message message, 
		ITransferFactory factory, 
		ITransferMailItem item) throws ExchangeSyncException {

		try {
			// The envelope is read before the job is built, so a parse failure creates no job.
			IEnvelopeMailData envelopeMailData = factory.getEnvelopeData(item.getOriginalMail(), message);
			ReIndexJob reIndexJob = createFromMessage(message);
			
			reIndexJob.setRecipients(envelopeMailData.getEnvelopeRecipients());
			// Replaces the sender copied from the message with the envelope sender.
			reIndexJob.setSenderAddress(envelopeMailData.getEnvelopeSender());
			reIndexJob.setMailboxAddress(mailbox.getMailbox());
			
			return reIndexJob;
		} catch (Exception e) {
			// ExchangeSyncException passes through unchanged so it is not wrapped twice. Anything
			// else, including runtime exceptions, is wrapped.
			if (e instanceof ExchangeSyncException) throw (ExchangeSyncException)e;
			throw new ExchangeSyncException(e);
		}
	}
	
	/**
	 * Loads the archive server and runs the due reindex jobs against it.
	 * 
	 * @param session
	 * 			The Hibernate session
	 * @param maxResults
	 * 			The maximum number of Reindex jobs to run
	 * @param maxAttempts
	 * 			The maximum number of attempts for the job to be run
	 * @param transaction
	 * 			<code>Boolean True</code> if application transactions should be used to wrap
	 * 			committing the changes
	 * @return
	 * 			The number of jobs processed
	 * @throws ServiceException
	 * 
	 * @see #runReIndexJobs(Session, ArchiveServer, int, int, boolean)
	 */
	public int runReIndexjobs(Session session, int maxResults, int maxAttempts, boolean transaction) throws ServiceException {

		ArchiveServerService service = ServiceLocator.locate(ArchiveServerService.class);
		ArchiveServer server = service.loadArchiveServer(session);
		
		return runReIndexJobs(session, server, maxResults, maxAttempts, transaction);
	}
	
	/**
	 * <p>Runs through a list of reindex jobs, attempting to resend the message
	 * to the archive again.  Jobs are selected when their next attempt date has
	 * passed and their number of attempts is below the maximum, ordered by
	 * next attempt date.  A successful job has its next attempt date cleared, a
	 * failed one is rescheduled.
	 * 
	 * @param session
	 * 			The Hibernate session
	 * @param server
	 * 			The archive server
	 * @param maxResults
	 * 			The maximum number of Reindex jobs to run
	 * @param maxAttempts
	 * 			The maximum number of attempts for the job to be run
	 * @param transaction
	 * 			<code>Boolean True</code> if application transactions should be used to wrap
	 * 			committing the changes
	 * @return
	 * 			The number of jobs processed
	 * @throws ServiceException 
	 */
	public int runReIndexJobs(
		Session session, ArchiveServer server, 
		int maxResults,
		int maxAttempts, boolean transaction) throws ServiceException {
		
		int processed = 0;
		
		// An inactive server is not queried at all, and the method returns 0.
		if (!server.isActive()) {
			logger.info(
				new StringBuilder("Message reindexing will be skipped because the server [")
					.append(server.getName())
					.append(" (")
					.append(server.getHost())
					.append(")] is not active").toString()
			);
			
		} else {
		
			try {
				ITransferAdapter transferAdapter = TransferAdapterFactory.getInstance().getAdapter(server);
				// Jobs with a null next attempt date have either succeeded or run out of retries,
				// and only wait for purgeReIndexJobs. With maxAttempts 3 a job that has failed
				// three times is not run again. Jobs are ordered oldest due first, so maxResults
				// takes the jobs that have waited longest.
				String hql = 
					"select j from ReIndexJob j where j.nextAttemptDate is not null " +
					"and j.nextAttemptDate <= :now " +
					"and j.numAttempts < :maxAttempts " +
					"order by j.nextAttemptDate"; 
					
				Query query = session.createQuery(hql);
				query.setTimestamp("now", new Date());
				query.setInteger("maxAttempts", maxAttempts);
				query.setMaxResults(maxResults);
					
				@SuppressWarnings("unchecked")
				List<ReIndexJob> jobs = (List<ReIndexJob>) query.list();
				
				if (!EmptyUtil.isEmpty(jobs)) {
					
					// When the server test fails no job is attempted, so no attempt counts change.
					if (transferAdapter.test(server)) {
						
						if (logger.isInfoEnabled()) {
							logger.info(new StringBuilder("Running [").append(jobs.size()).append("] reindex jobs...").toString());
						}
		
						ITransferResult result = null;
						Date now = null;
		
						TransferService transferService = ServiceLocator.locate(TransferService.class);
						Transaction tx = null;
						
						for (ReIndexJob job : jobs) {
							
							// Each job gets its own transaction, so a failure rolls back only that
							// job and earlier jobs stay committed. Without application
							// transactions the changes depend on the caller's session flush.
							if (transaction) tx = session.beginTransaction();
							
							int attempts = job.getNumAttempts();
							
							try {
								result = transferService.reIndex(session, server, job);
								
								if (!result.isOK()) {
									logger.warn(
										new StringBuilder("There was a problem executing a reindex job [")
											.append(job.getIdAsString())
											.append("] against the archive server [")
											.append(result.getAttribute("X-Message"))
											.append("].  A retry will be scheduled").toString()
									);
									
									// A rejected result counts as an attempt, and the new count
									// picks the schedule entry. With a schedule of 5, 30 and 120
									// minutes, the job first runs 5 minutes after recording, then
									// 30 minutes after the first failure, then 120 after the
									// second. After the third failure it gets null and is purged
									// without ever succeeding.
									now = new Date();
									job.setNumAttempts(job.getNumAttempts() + 1);
									job.setNextAttemptDate(getNextReIndexDate(job, now, job.getNumAttempts()));
									
								} else {
									// Reindexed successfully, so no further attempts are due
									job.setNextAttemptDate(null);
		
								}
								
								if (transaction) tx.commit();
								
								// Counts every job whose run ended in a commit, including jobs the
								// server rejected. Jobs that threw are not counted.
								processed++;
								
							} catch (Exception e) {
								ErrorHandler.handleError(e, new StringBuilder("Error while attempting to transmit reindex job  [").append(job.getIdAsString()).append("]").toString());
								
								if (transaction) {
									if (tx != null && tx.isActive())tx.rollback();
								}
								now = new Date();
								
								// Start a new transaction to record the failed attempt
								if (transaction) tx = session.beginTransaction();
								
								job.setNumAttempts(attempts + 1);
								
								// A bad schedule entry must not stop the attempt count from being
								// committed. The old next attempt date is kept and is already due,
								// so the job is picked up again on the next run.
								try {
									job.setNextAttemptDate(getNextReIndexDate(job, now, job.getNumAttempts()));
								} catch (Exception e2) {
									ErrorHandler.handleError(e2, "Error while attempting to set next reindex date.");
								}
								
								// An exception from this commit is not caught here and ends the
								// whole run.
								if (transaction) tx.commit();
							}
						}
						
					} else {
						logger.warn(
							new StringBuilder("User reindex jobs will be skipped because the server [")
								.append(server.getName())
								.append(" (")
								.append(server.getHost())
								.append(")] was not available").toString()
						);
					}
				}
			} catch (TransferException e) {
				// Only TransferException is caught here. The run is skipped rather than failed,
				// and the jobs stay due for a later run.
				logger.error(
					new StringBuilder("User reindex jobs will be skipped because the server [")
						.append(server.getName())
						.append(" (")
						.append(server.getHost())
						.append(")] was not available").toString(), e
				);
			}
		}
		return processed;
	}
	
	/**
	 * Deletes any {@link ReIndexJob}'s where no future attempts to reindex the
	 * message will be attempted, i.e. jobs without a next attempt date.  This
	 * occurs when a job succeeded or no further retry is scheduled.
	 *
	 * @return
	 * 		The number of rows that were purged
	 * 
	 * @param transaction
	 * 			<code>Boolean True</code> if application transactions should be used to wrap
	 * 			committing the changes
	 * @param session
	 * 			The Hibernate session
	 * @throws ServiceException
	 */
	public int purgeReIndexJobs(Session session, boolean transaction) throws ServiceException {

		int purged = 0;
		Transaction tx = null;
		
		try {
			if (transaction) tx = session.beginTransaction();
					
			// Succeeded and exhausted jobs both have a null next attempt date, so both are
			// deleted. As a bulk HQL delete it bypasses the session, and ReIndexJob instances
			// already loaded in it are not updated.
			String hqlDelete = "delete ReIndexJob j where j.nextAttemptDate is null";
			purged = session.createQuery( hqlDelete ).executeUpdate();
			
			if (transaction) tx.commit();
			
			return purged;
			
		} catch (Exception e) {
			if (transaction) {
				if (tx != null && tx.isActive()) tx.rollback();
			}

			// ServiceException passes through unchanged; anything else is wrapped.
			if (e instanceof ServiceException) throw (ServiceException)e;
			else throw new ServiceException(e);
		} 
	}
	
	
	/**
	 * Creates a ReIndex job from a Message.  It is up to the caller to
	 * ensure details with regards to recipients and mailbox are set up.
	 * The job is filled with the message details and its first attempt
	 * date is scheduled.<br><br>
	 * 
	 * See {@link IndexService#createEnvelopeReIndexJob} and 
	 * {@link IndexService#createMailboxReIndexJob} for details on how this 
	 * method is typically called off.
	 * 
	 * @param message
	 * 					The Message to create the index job for
	 * @return
	 * 					A {@link ReIndexJob} object reflecting the message
	 * 					
	 */
	private ReIndexJob createFromMessage(Message message) {
		
		// The same instant is used for the recording date and the first delay, so the first
		// attempt falls exactly one schedule entry after recording.
		Date now = new Date();
		ReIndexJob reIndexJob = new ReIndexJob();
		
		reIndexJob.setDateRecorded(now);
		reIndexJob.setHash(message.getHash());
		reIndexJob.setMessageId(message.getMessageId());
		reIndexJob.setSenderName(message.getSenderName());
		reIndexJob.setSenderAddress(message.getSenderAddress());
		reIndexJob.setSubject(message.getSubject());
		reIndexJob.setJournalMailbox(message.isJournal());
		reIndexJob.setRemoteMessageId(message.getRemoteMessageId());
		reIndexJob.setDateSent(message.getDateSent());
		
		// Uses schedule entry 0. With no schedule, or an empty one, this is null and the job is
		// purged before it ever runs.
		reIndexJob.setNextAttemptDate(getNextReIndexDate(reIndexJob, now, 0));
		
		return reIndexJob;
	}
	
	/**
	 * Looks up the number of minutes to wait for the given retry in the schedule
	 * provided by {@link ServiceSettings#getReindexSchedule()} and adds it to the
	 * given date.  If there is no schedule or the retry count is beyond the end of
	 * the schedule, <code>Null</code> is returned, meaning the job is not retried.
	 * {@link IndexService#purgeReIndexJobs} removes such jobs.
	 * 
	 * @param job
	 * 			The {@link ReIndexJob} to schedule
	 * @param date
	 * 			The date to add the minutes to
	 * @param retry
	 * 			The {@link ReIndexJob#getNumAttempts() number of previous attempts}
	 * @return
	 * 			The {@link Date} the job shall be run at, or <code>Null</code> for never
	 */
	public Date getNextReIndexDate(ReIndexJob job, Date date, int retry) {
		
		// The schedule is read on every call, so a changed schedule applies to the next date
		// computed.
		ServiceSettings settings = ApplicationProperties.getInstance().getSettings();
		String [] schedule = settings.getReindexSchedule();
		
		// retry must be zero or more; a negative value throws ArrayIndexOutOfBoundsException.
		if (schedule != null && schedule.length > retry) {
			// Entries are minute counts. A non-numeric entry, including one with surrounding
			// spaces, throws NumberFormatException to the caller.
			int minutes = Integer.parseInt(schedule[retry]);
			
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// Calendar carries the minutes over into hours and days, so 23:50 plus 30 minutes
			// gives 00:20 on the next day.
			cal.add(Calendar.MINUTE, minutes);
			
			return cal.getTime();
			
		} else {
			if (schedule == null) {
				logger.warn("Reindex job schedule was not found.  Returning null (never)");
			} else {
				logger.warn(
					new StringBuilder("Maximum retries for reindex job [")
						.append(job.getIdAsString())
						.append("] exceeded at [")
						.append(retry).append("].  Returning null (never)").toString()
				);
			}
			
			return null;
		}
	}
		
}
