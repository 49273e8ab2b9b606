package com.fenmeto.everymail.journal.web.domain;

import com.fenmeto.everymail.journal.domain.DomainObject;

import java.util.Date;

/**
 * A snapshot of message counts and byte totals. Every counter starts at zero and dateFirstReported
 * at the time the object is built. dateLastReported stays null until set.
 */
public class StatusReport extends DomainObject {

    /**
     * the serialVersionUID.
     */
    private static final long serialVersionUID = -4695648972623354610L;

    /**
     * The date the status was first reported at.
     */
    private Date dateFirstReported = new Date();

    /**
     * The date the status was last reported at.
     */
    private Date dateLastReported;

    /**
     * The total number of messages, both unique & duplicates.
     */
    private long numMessagesTotal = 0L;

    /**
     * The total number of messages that have been archived.
     */
    private long numMessagesArchived = 0L;

    /**
     * The total number of duplicate messages recorded.
     */
    private long numDuplicateMessages = 0L;

    /**
     * The total number of messages that have failed to be fully recorded.
     */
    private long numMessagesFailed = 0L;

    /**
     * The total number of messages that have been dropped and not archived after 
     * being retried too many times.
     */
    private long numMessagesAbandoned = 0L;
    
    /**
     * The total number of messages that have been lost and no longer exist.
     */
    private long numMessagesLost = 0L;


    /**
     * The total number of bytes, both unique and duplicate messages.
     */
    private long totalBytes = 0L;

    /**
     * The total number of sum of duplicate message bytes.
     */
    private long duplicateBytes = 0L;

    /**
     * The total number os bytes the have been archived.
     */
    private long archivedBytes = 0L;

    /**
     * The average size of a message in bytes.
     */
    private double averageMessageBytes = 0D;

    // Get / Set Methods

    /**
     * @return Returns the archivedBytes.
     */
    public long getArchivedBytes() {
        return archivedBytes;
    }

    /**
     * @param archivedBytes The archivedBytes to set.
     */
    public void setArchivedBytes(long archivedBytes) {
        this.archivedBytes = archivedBytes;
    }

    /**
     * @return Returns the averageMessageBytes.
     */
    public double getAverageMessageBytes() {
        // Stored as given; nothing here derives it from totalBytes and numMessagesTotal. As a
        // worked case, 3000 total bytes over 4 messages is 750.0.
        return averageMessageBytes;
    }

    /**
     * @param averageMessageBytes The averageMessageBytes to set.
     */
    public void setAverageMessageBytes(double averageMessageBytes) {
        this.averageMessageBytes = averageMessageBytes;
    }

    /**
     * @return Returns the dateFirstReported.
     */
    public Date getDateFirstReported() {
        // Set at construction, so a new report returns its creation time here before any setter
        // runs. A setter call replaces it, and null is accepted.
        return dateFirstReported;
    }

    /**
     * @param dateFirstReported The dateFirstReported to set.
     */
    public void setDateFirstReported(Date dateFirstReported) {
        this.dateFirstReported = dateFirstReported;
    }

    /**
     * @return Returns the dateLastReported.
     */
    public Date getDateLastReported() {
        // Null until setDateLastReported is called. There is no default.
        return dateLastReported;
    }

    /**
     * @param dateLastReported The dateLastReported to set.
     */
    public void setDateLastReported(Date dateLastReported) {
        this.dateLastReported = dateLastReported;
    }

    /**
     * @return Returns the duplicateBytes.
     */
    public long getDuplicateBytes() {
        return duplicateBytes;
    }

    /**
     * @param duplicateBytes The duplicateBytes to set.
     */
    public void setDuplicateBytes(long duplicateBytes) {
        this.duplicateBytes = duplicateBytes;
    }

    /**
     * @return Returns the numDuplicateMessages.
     */
    public long getNumDuplicateMessages() {
        return numDuplicateMessages;
    }

    /**
     * @param numDuplicateMessages The numDuplicateMessages to set.
     */
    public void setNumDuplicateMessages(long numDuplicateMessages) {
        this.numDuplicateMessages = numDuplicateMessages;
    }

    /**
     * @return Returns the numMessagesAbandoned.
     */
    public long getNumMessagesAbandoned() {
        return numMessagesAbandoned;
    }

    /**
     * @param numMessagesAbandoned The numMessagesAbandoned to set.
     */
    public void setNumMessagesAbandoned(long numMessagesAbandoned) {
        this.numMessagesAbandoned = numMessagesAbandoned;
    }

    /**
     * @return Returns the numMessagesArchived.
     */
    public long getNumMessagesArchived() {
        return numMessagesArchived;
    }

    /**
     * @param numMessagesArchived The numMessagesArchived to set.
     */
    public void setNumMessagesArchived(long numMessagesArchived) {
        this.numMessagesArchived = numMessagesArchived;
    }

    /**
     * @return Returns the numMessagesFailed.
     */
    public long getNumMessagesFailed() {
        return numMessagesFailed;
    }

    /**
     * @param numMessagesFailed The numMessagesFailed to set.
     */
    public void setNumMessagesFailed(long numMessagesFailed) {
        this.numMessagesFailed = numMessagesFailed;
    }

    /**
     * @return the numMessagesLost
     */
    public long getNumMessagesLost() {
        return numMessagesLost;
    }

    /**
     * @param numMessagesLost the numMessagesLost to set
     */
    public void setNumMessagesLost(long numMessagesLost) {
        this.numMessagesLost = numMessagesLost;
    }

    /**
     * @return Returns the numMessagesTotal.
     */
    public long getNumMessagesTotal() {
        // Counts unique and duplicate messages together, so subtracting numDuplicateMessages gives
        // the unique count: 10 total with 3 duplicates is 7 unique.
        return numMessagesTotal;
    }

    /**
     * @param numMessagesTotal The numMessagesTotal to set.
     */
    public void setNumMessagesTotal(long numMessagesTotal) {
        // Nothing keeps the counters consistent with one another. Each setter stores its value
        // alone.
        this.numMessagesTotal = numMessagesTotal;
    }

    /**
     * @return Returns the totalBytes.
     */
    public long getTotalBytes() {
        // totalBytes likewise includes duplicateBytes: 5000 total with 1200 duplicate is 3800
        // bytes of unique messages.
        return totalBytes;
    }

    /**
     * @param totalBytes The totalBytes to set.
     */
    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

};
