package com.fenmeto.everymail.journal.web.domain;

import com.fenmeto.everymail.journal.domain.DomainObject;
import com.fenmeto.everymail.journal.web.annotations.Clob;
import com.fenmeto.util.EmptyUtil;

import java.util.Collection;
import java.util.Date;
import java.util.TreeSet;

public class ReIndexJob extends DomainObject {

    /**
     * the serialVersionUID.
     */
    private static final long serialVersionUID = -5634619235384488490L;

    /**
     * The message id of the message.
     */
    private String messageId;
    
    /**
     * A comma separated list of recipient email addresses
     */
    @Clob
    private String recipientList;
    
    /**
     * Remote message id of the message
     */
    private String remoteMessageId;
    
    /**
     * The Email subject
     */
    private String subject;
    
    /**
     * The sender name
     */
    private String senderName;
    
    /**
     * The sender address
     */
    private String senderAddress;
    
    /**
     * The date the message was recorded
     */
    private Date dateRecorded;

    /**
     * The date the message was sent
     */
    private Date dateSent;
    
    /**
     * The email address of the mailbox
     */
    private String mailboxAddress;
    
    /**
     * The number of times the job has been attempted
     */
    private int numAttempts = 0;
    
    /**
     * The date the job was last attempted
     */
    private Date lastAttemptDate;
    
    /**
     * The date of which to retry the job
     */
    private Date nextAttemptDate;
    
    /**
     * The hash of the message
     */
    private String hash;
    
    /**
     * Date the row was updated
     */
    private Date dateUpdated;
    
    /**
     * Delimiter for the recipient list
     */
    private static final String DELIMITER = ",";
    
    /**
     * Indicates whether the mailbox is a journal mailbox
     */
    private boolean journalMailbox;
    
    
    /**
     * @return the messageId
     */
    public String getMessageId() {
        return messageId;
    }
    
    /**
     * @param messageId the messageId to set
     */
    public void setMessageId( String messageId ) {
        this.messageId = messageId;
    }
    
    /**
     * @return the recipients
     */
    public String getRecipientList() {
        return recipientList;
    }
    
    /**
     * @param recipients the recipients to set
     */
    public void setRecipientList( String recipients ) {
        this.recipientList = recipients;
    }
    
    /**
     * @return the remoteMessageId
     */
    public String getRemoteMessageId() {
        return remoteMessageId;
    }
    
    /**
     * @param remoteMessageId the remoteMessageId to set
     */
    public void setRemoteMessageId( String remoteMessageId ) {
        this.remoteMessageId = remoteMessageId;
    }
    
    /**
     * @return the senderAddress
     */
    public String getSenderAddress() {
        return senderAddress;
    }
    
    /**
     * @param senderAddress the senderAddress to set
     */
    public void setSenderAddress( String senderAddress ) {
        this.senderAddress = senderAddress;
    }
    
    /**
     * @return the senderName
     */
    public String getSenderName() {
        return senderName;
    }
    
    /**
     * @param senderName the senderName to set
     */
    public void setSenderName( String senderName ) {
        this.senderName = senderName;
    }
    
    /**
     * @return the subject
     */
    public String getSubject() {
        return subject;
    }
    
    /**
     * @param subject the subject to set
     */
    public void setSubject( String subject ) {
        this.subject = subject;
    }
    
    /**
     * @return the hash
     */
    public String getHash() {
        return hash;
    }
    
    /**
     * @param hash the hash to set
     */
    public void setHash( String hash ) {
        this.hash = hash;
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
    
    /**
     * @return the dateUpdated
     */
    public Date getDateUpdated() {
        return dateUpdated;
    }
    
    /**
     * @param dateUpdated the dateUpdated to set
     */
    public void setDateUpdated( Date dateUpdated ) {
        this.dateUpdated = dateUpdated;
    }
    
    /**
     * @return the lastAttemptDate
     */
    public Date getLastAttemptDate() {
        return lastAttemptDate;
    }
    
    /**
     * @param date the lastAttemptDate to set
     */
    public void setLastAttemptDate( Date date ) {
        this.lastAttemptDate = date;
    }
    
    /**
     * @return the nextAttemptDate
     */
    public Date getNextAttemptDate() {
        return nextAttemptDate;
    }
    
    /**
     * @param date the nextAttemptDate to set
     */
    public void setNextAttemptDate( Date date ) {
        this.nextAttemptDate = date;
    }
    
    /**
     * @return the numAttempts
     */
    public int getNumAttempts() {
        return numAttempts;
    }
    
    /**
     * @param numAttempts the numAttempts to set
     */
    public void setNumAttempts( int numAttempts ) {
        this.numAttempts = numAttempts;
    }
    
    /**
     * @return the mailboxAddress
     */
    public String getMailboxAddress() {
        return mailboxAddress;
    }
    
    /**
     * @param mailboxAddress the mailboxAddress to set
     */
    public void setMailboxAddress( String mailboxAddress ) {
        this.mailboxAddress = mailboxAddress;
    }
    
    /**
     * @return the dateSent
     */
    public Date getDateSent() {
        return dateSent;
    }
    
    
    /**
     * @param sentDate the dateSent to set
     */
    public void setDateSent( Date sentDate ) {
        dateSent = sentDate;
    }
    
    
    /**
     * @return the journalMailbox
     */
    public boolean isJournalMailbox() {
        return journalMailbox;
    }
    
    
    /**
     * @param journalMailbox the journalMailbox to set
     */
    public void setJournalMailbox( boolean journalMailbox ) {
        this.journalMailbox = journalMailbox;
    }
    
    
    /**
     * Gets all the recipients of the message
     * @return A sorted set of the lower-cased email addresses
     */
    public Collection<String> getRecipients() {
        // A TreeSet, so the result is sorted and each lower-cased address appears once. When
        // EmptyUtil reports the list empty, an empty set comes back. The method never returns
        // null.
        Collection<String> recipients = new TreeSet<String>();
        if ( !EmptyUtil.isEmpty( getRecipientList() ) ) {
            // Split on the comma only, so surrounding spaces stay part of each entry: "a@x, b@x"
            // yields "a@x" and " b@x". String.split also drops trailing empty strings, so "a@x,"
            // gives one entry.
            String[] arrRecipients = getRecipientList().split( DELIMITER );
            for ( int i=0; i < arrRecipients.length; i++ ) {
                // Lower-casing here makes "A@X" and "a@x" collapse into one entry of the set.
                recipients.add( arrRecipients[i].toLowerCase() );
            }
            return recipients;
        }
        return recipients;
    }
    
    
    /**
     * Sets the recipients of the message from a collection of 
     * strings containing the email addresses of the recipients
     * @param recipients The email addresses of the recipients of the message
     */
    public void setRecipients( Collection<String> recipients ) {
        if ( !EmptyUtil.isEmpty( recipients ) ) {
            // Entries are joined in the collection's iteration order with a comma between them, so
            // [a, b, c] becomes "a,b,c". They are written unchanged, so case is only folded later,
            // when getRecipients reads them.
            StringBuffer buffer = new StringBuffer();
            int count = 0;
            for ( String recipient : recipients ) {
                // The count keeps a leading comma out: the delimiter goes before every entry but
                // the first.
                if ( count > 0 ) {
                    buffer.append( DELIMITER );
                }
                buffer.append( recipient );
                count++;
            }
            setRecipientList( buffer.toString() );
        } else {
            // An empty collection clears the list to an empty string, and getRecipients then
            // yields an empty set.
            setRecipientList( "" );
        }
    }
    
}
