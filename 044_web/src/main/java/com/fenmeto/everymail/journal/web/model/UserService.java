package com.fenmeto.everymail.journal.web.model;

import com.fenmeto.everymail.journal.config.ApplicationProperties;
import com.fenmeto.everymail.journal.config.ServiceSettings;
import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.error.TransferException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.ArchiveServer;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.domain.UserCreateJob;
import com.fenmeto.everymail.journal.web.interfaces.IMailbox;
import com.fenmeto.everymail.journal.web.interfaces.ITransferAdapter;
import com.fenmeto.everymail.journal.web.transfer.factory.TransferAdapterFactory;
import com.fenmeto.thread.ReadWriteLock;
import com.fenmeto.util.EmptyUtil;
import com.fenmeto.util.StringUtility;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Runs and schedules user create jobs, which retry creating a mailbox's user on the archive server
 * using a minute-based schedule from the service settings.
 */
public class UserService extends ServiceBase {

    private static Logger logger = Logger.getLogger(UserService.class);
    
    /**
     * <p>Executes all pending user create jobs whose next attempt date
     * has been reached</p>
     * 
     * @param session the <code>Session</code>
     * @param maxResults the maximum number of results to process in a single batch
     * @param maxAttempts the maximum number of attempts to process a single job
     * @param manageTransactions Whether or not to manage database transactions within this method
     * 
     * @return the number of processed user create jobs
     * @throws ServiceException when a service error is encountered
     */
    public int runUserCreateJobs(Session session,int maxResults,int maxAttempts,boolean manageTransactions) throws ServiceException {
        // Load the current server configuration first
        ArchiveServerService archiveServerService = ServiceLocator.locate(ArchiveServerService.class);
        // Loads the archive server configuration with the same session and then delegates.
        ArchiveServer as = archiveServerService.loadArchiveServer(session);
        return runUserCreateJobs(session,as,maxResults,maxAttempts,manageTransactions);
    }    
    
    /**
     * <p>Executes all pending user create jobs whose next attempt date
     * has been reached</p>
     * 
     * @param session the <code>Session</code>
     * @param as the <code>ArchiveServer</code> to send user create jobs to
     * @param maxResults the maximum number of results to process in a single batch
     * @param maxAttempts the maximum number of attempts to process a single job
     * @param manageTransactions Whether or not to manage database transactions within this method
     * 
     * @return the number of processed user create jobs
     * @throws ServiceException when a service error is encountered
     */
    public int runUserCreateJobs(Session session,ArchiveServer as,int maxResults,int maxAttempts,boolean manageTransactions) throws ServiceException {
     
        // Counts every job whose attempt finished without an exception, including jobs discarded
        // for disabled mailboxes and failed transfers that were rescheduled.
        int processed = 0;
        // For an inactive server nothing is queried and 0 is returned.
        if (as.isActive()) {
            try {
                ITransferAdapter adapter = TransferAdapterFactory.getInstance().getAdapter(as);
                // A null nextAttemptDate (completed or out of schedule) excludes a job. Jobs with
                // numAttempts equal to maxAttempts are not selected. Ordering by date means the
                // most overdue jobs fill the maxResults batch first.
                String hql = "select u from UserCreateJob u where u.nextAttemptDate is not null and u.nextAttemptDate <= :now and u.numAttempts < :maxAttempts order by u.nextAttemptDate"; 
                Query q = session.createQuery(hql);
                q.setTimestamp("now", new Date());
                q.setInteger("maxAttempts",maxAttempts);
                q.setMaxResults(maxResults);
                List<UserCreateJob> jobs = (List<UserCreateJob>)q.list();
                if (!EmptyUtil.isEmpty(jobs)) {
                    
                    // Before we run jobs, test the server for availability
                    boolean isAvailable = adapter.test(as);
                    if (isAvailable) {
                        
                        if (logger.isInfoEnabled()) {
                            logger.info("Running [" + jobs.size() + "] user create jobs...");
                        }
                        
                        TransferService transferService = ServiceLocator.locate(TransferService.class);
                        
                        Date now = null;
                        Transaction tx = null;
                        Mailbox mailbox = null;
                        
                        // Loop through jobs
                        for (UserCreateJob job : jobs) {
                            int attempts = job.getNumAttempts();
                            try {
                                mailbox = job.getMailbox();
                                
                                // Set the last attempt date before processing the job
                                job.setLastAttemptDate(new Date());
                                
                                // tx is reused across iterations, so after a failure it may still
                                // hold an earlier, finished transaction.
                                if (manageTransactions) tx = session.beginTransaction();
                                if (mailbox.isEnabled()) {
                                    // Execute the user create against the archive server
                                	mailbox.setTransferred(false);
                                    mailbox.setTransferred(
                                        transferService.createUser(session,as,mailbox)
                                    );
                                    if (!mailbox.isTransferred()) {
                                        logger.warn(
                                            "There was a problem executing a user create job ["
                                            + job.getIdAsString() + "] against the archive server."
                                            + " A retry will be scheduled"
                                        );
                                        // Once the schedule has no entry for the new count, the
                                        // next date becomes null. The job is then never selected
                                        // again and the purge removes it like a completed one.
                                        job.setNumAttempts(job.getNumAttempts() + 1);
                                        job.setNextAttemptDate(
                                            getNextUserCreateDate(new Date(),job.getNumAttempts())
                                        );
                                    } else {
                                        // Job is successful; it will be removed by the purge
                                        job.setNextAttemptDate(null);
                                    }
                                } else {
                                    logger.info("Mailbox [" + mailbox.getEmailAddress() + "] was found to be inactive when processing a user create job.  The job will be discarded");
                                    // A disabled mailbox's job is deleted outright rather than
                                    // left for the purge.
                                    session.delete(job);
                                }
                                if (manageTransactions) tx.commit();
                                ++processed;
                            } catch (Exception e) {
                                ErrorHandler.handleError(
                                    e,
                                    "Error while attempting to transmit user create job  ["
                                    + job.getIdAsString() + "]"
                                );
                                // The isActive check skips a transaction that already committed or
                                // was never started for this job. Rolling back does not revert the
                                // in-memory entity changes.
                                if (manageTransactions && tx != null && tx.isActive()) tx.rollback();
                                
                                // If an exception occurred working the job, then we need to schedule the job for a retry
                                now = new Date();
                                if (manageTransactions) tx = session.beginTransaction();
                                job.setError(StringUtility.stackTraceToString(e));
                                job.setNumAttempts(attempts + 1);
                                job.setNextAttemptDate(
                                    getNextUserCreateDate(now,job.getNumAttempts())
                                );
                                if (manageTransactions) tx.commit();
                            }
                        } // End loop through jobs
                        
                    } else {
                        logger.warn(
                            "User create jobs will be skipped because the server ["
                            + as.getName() + " (" + as.getHost()
                            + ")] was not available"
                        );
                    }
                }
            } catch (TransferException e) {
                // Thrown by the adapter lookup or the availability test; it skips the whole batch
                // and returns 0.
                logger.error(
                    "User create jobs will be skipped because the server ["
                    + as.getName() + " (" + as.getHost()
                    + ")] was not available",
                    e
                );
            }
        } else {
            logger.info(
                "User create jobs will be skipped because the server ["
                + as.getName() + " (" + as.getHost()
                + ")] is not active"
            );
        }
        return processed;
    }
    
    /**
     * <p>Purges all user create jobs that have
     * a null <i>nextAttemptDate</i> in the database</p>
     * 
     * @param session the <code>Session</code> to use
     * @param manageTransactions Whether or not to manage database transactions within this method
     * 
     * @return the number of purged user create jobs
     */
    public int purgeUserCreateJobs(Session session,boolean manageTransactions) throws ServiceException {
        // The bulk HQL delete runs directly in the database. It removes completed jobs and jobs
        // whose retry schedule ran out.
        int purged = 0;
        Transaction tx = null;
        try {
            if (manageTransactions) tx = session.beginTransaction();
            
            String hqlDelete = "delete UserCreateJob j where j.nextAttemptDate is null";
            purged = session.createQuery( hqlDelete ).executeUpdate();
            
            if (manageTransactions) tx.commit();
            return purged;
        } catch (Exception e) {
            if (manageTransactions && tx != null && tx.isActive()) tx.rollback();
            // A ServiceException passes through unchanged; any other exception is wrapped.
            if (e instanceof ServiceException) {
                throw (ServiceException)e;
            } else {
                throw new ServiceException(e);
            }
        }
    }    
    
    /**
     * <p>Creates a new <code>UserCreateJob</code> using the specified mailbox</p>
     * 
     * @param session the database <code>Session</code>
     * @param mailbox the <code>Mailbox</code> to create a new <code>UserCreateJob</code> for
     * @param isTransaction whether or not this method should manage database transaction functionality
	 * 
     * @throws ServiceException when an error occurs while creating a job
     */
    public void createUserCreateJob(Session session,Mailbox mailbox,boolean isTransaction) throws ServiceException {
        // Locks are keyed by email address, so any two mailboxes with the same address serialise
        // here.
        String lock = getMailboxLock(mailbox);
        Transaction tx = null;
        try {
            // Acquire a lock on this mailbox so that we do not accidentally create multiple UserCreateJob
            // instances for this mailbox.  This will also ensure that other threads entering this method
            // and trying to operate on the same mailbox, will have to wait for the first one to complete
            ReadWriteLock.getInstance().acquireWriteLock(lock);
            
            String hql = "select u from UserCreateJob u where u.mailbox = :mailbox";
            Query q = session.createQuery(hql);
            q.setEntity("mailbox", mailbox);
            List<UserCreateJob> results = (List<UserCreateJob>)q.list();
            // The lookup runs before the transaction begins; only the writes below fall inside it.
            if (isTransaction) tx = session.beginTransaction();
            Date now = new Date();
            if (EmptyUtil.isEmpty(results)) {
                UserCreateJob job = new UserCreateJob();
                job.setDateRecorded(now);
                job.setMailbox(mailbox);
                // With an empty schedule this date is null, so the new job is never run and is
                // later purged.
                job.setNextAttemptDate(getNextUserCreateDate(now,0));
                job.setNumAttempts(0);
                DBService.save(session, job);
            } else {
                // Get the first result in the list
                UserCreateJob job = null;
                job = results.get(0);
                // The query has no ordering, so which job survives as the first is not fixed.
                if (results.size() > 1) {
                    logger.warn("Multiple user create jobs found for mailbox ["
                        + mailbox.getEmailAddress() + "].  Excess jobs will be removed."
                    );
                    int count = 0;
                    for (UserCreateJob duplicate : results) {
                        if (count > 0) {
                            // Remove all duplicates beyond the first job we found
                            session.delete(duplicate);
                        }
                        ++count;
                    }
                }
                ServiceSettings settings = ApplicationProperties.getInstance().getSettings();
                // Uses the configured maximum, not the maxAttempts passed to runUserCreateJobs. A
                // job below the maximum keeps its current next date, even a null one.
                if (job.getNumAttempts() >= settings.getUserCreateMaxAttempts()) {
                    // If the number of attempts has been exceeded, then reset the job
                	// This will allow the user create to be retried regardless of how many
                	// times it has been attempted previously
                    job.setNumAttempts(0);
                    job.setNextAttemptDate(getNextUserCreateDate(now,0));
                }
            }
            if (isTransaction) tx.commit();
        } catch (Exception e) {
            if (isTransaction && tx != null && tx.isActive()) tx.rollback();
            // Every failure is wrapped, including a ServiceException from the save.
            throw new ServiceException(e);
        } finally {
            // Release the write lock to allow other threads to operate on this mailbox
            ReadWriteLock.getInstance().releaseWriteLock(lock);
        }
    }
    
    /**
     * Returns the next <code>Date</code> in which a user create job should be attempted, given the retry
     * count specified and the base date.
     * 
     * @param now the <code>Date</code> to base the calculation on
     * @param retry the index of the retry
     * @return the next <code>Date</code> a retry should be attempted
     */
    public Date getNextUserCreateDate(Date now,int retry) {
        // Each schedule entry is a minute offset from the given date, indexed by retry count.
        // Offsets are not cumulative. For example, with schedule {"5","30","120"}, retry 1 gives
        // now + 30 minutes and retry 3 gives null.
        ServiceSettings settings = ApplicationProperties.getInstance().getSettings();
        String[] schedule = settings.getUserCreateSchedule();
        if (schedule != null && schedule.length > retry) {
            // A non-numeric entry throws NumberFormatException. A negative retry passes the length
            // check and fails on the array index.
            int minutes = Integer.parseInt(schedule[retry]);
            Calendar cal = Calendar.getInstance();
            cal.setTime(now);
            cal.add(Calendar.MINUTE,minutes);
            return cal.getTime();
        } else {
            logger.warn("User Create job schedule was either not found, or does not contain a schedule for index ["
                + retry + "].  Returning null (never)"
            );
            return null;
        }
    }

    /**
     * <p>Returns the name of the mailbox lock to create</p>
     * 
     * @param mailbox the instance of <code>IMailbox</code>
     * 
     * @return the name of the lock to create
     */
    private String getMailboxLock(IMailbox mailbox) {
        // A null address yields "Mailbox-Lock-null", so all such mailboxes share one lock.
        return new StringBuilder("Mailbox-Lock-").append(mailbox.getEmailAddress()).toString();
    }   

}
