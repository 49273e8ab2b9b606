package com.fenmeto.everymail.journal.web.domain;

import com.fenmeto.everymail.journal.domain.DomainObject;

import java.util.Date;

/**
 * A retry-tracked job for a mailbox. numAttempts, lastAttemptDate and nextAttemptDate record the
 * attempts, while error and failed record the outcome. numAttempts starts at 0.
 */
public class UserCreateJob extends DomainObject {

    /**
     * the serialVersionUID.
     */
    private static final long serialVersionUID = -8101223709240244472L;

    /**
     * The number of times the job has been attempted
     */
    private int numAttempts;

    /**
     * The date the job was last attempted
     */
    private Date lastAttemptDate;

    /**
     * The date of which to retry the job
     */
    private Date nextAttemptDate;

    /**
     * Date recorded
     */
    private Date dateRecorded;
    
    /**
     * The error message 
     */
    private String error;

    /**
     * Failed flag
     */
    private boolean failed;
    
    /**
     * The mailbox the job refers to
     */
    private Mailbox mailbox;

    // Get / Set methods

    /**
     * @return the numAttempts
     */
    public int getNumAttempts() {
        return numAttempts;
    }

    /**
     * @param attempts the numAttempts to set
     */
    public void setNumAttempts(int attempts) {
        // Replaced outright. No increment or upper limit is applied here.
        numAttempts = attempts;
    }

    /**
     * @return the nextAttemptDate
     */
    public Date getNextAttemptDate() {
        return nextAttemptDate;
    }

    /**
     * @param dateLastRetry the nextAttemptDate to set
     */
    public void setNextAttemptDate(Date dateLastRetry) {
        nextAttemptDate = dateLastRetry;
    }

    /**
     * @return the lastAttemptDate
     */
    public Date getLastAttemptDate() {
        return lastAttemptDate;
    }

    /**
     * @param dateNextRetry the lastAttemptDate to set
     */
    public void setLastAttemptDate(Date dateNextRetry) {
        lastAttemptDate = dateNextRetry;
    }

    /**
     * @return the error
     */
    public String getError() {
        return error;
    }

    
    /**
     * @param error the error to set
     */
    public void setError( String error ) {
        // Stored as given. Setting an error does not set failed.
        this.error = error;
    }

    
    /**
     * @return the failed
     */
    public boolean isFailed() {
        return failed;
    }

    
    /**
     * @param failed the failed to set
     */
    public void setFailed( boolean failed ) {
        // Only the flag changes. error keeps whatever text it held, so a job that is not failed
        // can still carry an old error.
        this.failed = failed;
    }

    
    /**
     * @return the mailbox
     */
    public Mailbox getMailbox() {
        return mailbox;
    }

    
    /**
     * @param mailbox the mailbox to set
     */
    public void setMailbox( Mailbox mailbox ) {
        // Keeps the Mailbox reference as passed. Null is accepted.
        this.mailbox = mailbox;
    }


    /**
     * @return the dateRecorded
     */
    public Date getDateRecorded() {
        return dateRecorded;
    }


    /**
     * @param dateRecorded the dateRecorded to set
     */
    public void setDateRecorded( Date dateRecorded ) {
        this.dateRecorded = dateRecorded;
    }

};
