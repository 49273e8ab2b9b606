package com.fenmeto.everymail.journal.web.domain;

import com.fenmeto.everymail.journal.domain.DomainObject;
import com.fenmeto.everymail.journal.web.annotations.Clob;

import java.util.Date;

public class SystemMessage extends DomainObject {

    /**
     * the serialVersionUID.
     */
    private static final long serialVersionUID = 4756279707390348300L;

    /**
     * A summary of the message
     */
    private String summary;
    
    /**
     * The message to send.
     */
    @Clob
    private String message;
    
    /**
     * The date the message was sent at.
     */
    private Date dateSent;

    /**
     * The date the message was read at.
     */
    private Date dateRead;

    /**
     * The date the message was created at.
     */
    private Date dateCreated;

    /**
     * Whether the message has been read or not.
     */
    private boolean read;

    /**
     * Whether the message has been deleted.
     */
    private boolean deleted;

    /**
     * The system message ID of the message
     */
    private int systemMessageId;

    /**
     * The host where the message was read from
     */
    private String readFromHost;

    /**
     * The importance of the message
     */
    private String importance;

    /**
     * Whether the message has been emailed
     */
    private boolean emailed;

    /**
     * The email address to which the message was sent
     */
    private String emailedTo;

    /**
     * Date the message was emailed on
     */
    private Date emailedOn;

    // Get / Set Methods

    /**
     * @return Returns the dateRead.
     */
    public Date getDateRead() {
        return dateRead;
    }

    /**
     * @param dateRead The dateRead to set.
     */
    public void setDateRead(Date dateRead) {
        this.dateRead = dateRead;
    }

    /**
     * @return Returns the dateSent.
     */
    public Date getDateSent() {
        return dateSent;
    }

    /**
     * @param dateSent The dateSent to set.
     */
    public void setDateSent(Date dateSent) {
        // dateSent and dateCreated are set independently. No order between them is enforced.
        this.dateSent = dateSent;
    }

    /**
     * @return the importance
     */
    public String getImportance() {
        return importance;
    }

    /**
     * @param importance the importance to set
     */
    public void setImportance(String importance) {
        // importance is free text. Nothing here limits it to a fixed set of values.
        this.importance = importance;
    }

    /**
     * @return Returns the message.
     */
    public String getMessage() {
        return message;
    }

    /**
     * @param message The message to set.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * @return Returns the read.
     */
    public boolean isRead() {
        return read;
    }

    /**
     * @param read The read to set.
     */
    public void setRead(boolean read) {
        // Only the flag changes. dateRead and readFromHost have their own setters and stay as they
        // were.
        this.read = read;
    }

    /**
     * @return the readFromHost
     */
    public String getReadFromHost() {
        return readFromHost;
    }

    /**
     * @param readFromHost the readFromHost to set
     */
    public void setReadFromHost(String readFromHost) {
        this.readFromHost = readFromHost;
    }

    /**
     * @return the summary
     */
    public String getSummary() {
        return summary;
    }

    /**
     * @param summary the summary to set
     */
    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * @return the dateCreated
     */
    public Date getDateCreated() {
        return dateCreated;
    }

    /**
     * @param dateCreated the dateCreated to set
     */
    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    /**
     * @return the systemMessageId
     */
    public int getSystemMessageId() {
        return systemMessageId;
    }

    /**
     * @param systemMessageId the systemMessageId to set
     */
    public void setSystemMessageId(int systemMessageId) {
        // A separate int field. An unset one reads 0.
        this.systemMessageId = systemMessageId;
    }

    /**
     * @return the deleted
     */
    public boolean isDeleted() {
        return deleted;
    }

    /**
     * @param deleted the deleted to set
     */
    public void setDeleted(boolean deleted) {
        // Marks the message deleted without removing any field. All other values remain readable.
        this.deleted = deleted;
    }

    /**
     * @return emailed Whether the message has been emailed
     */
    public boolean isEmailed() {
        return emailed;
    }

    /**
     * @param emailed Set whether the message has been emailed
     */
    public void setEmailed(boolean emailed) {
        // Only the flag changes. emailedOn and emailedTo are neither filled nor cleared here, so a
        // message can read as emailed with both still null.
        this.emailed = emailed;
    }

    /**
     * @return emailedOn The date the message was emailed on
     */
    public Date getEmailedOn() {
        return emailedOn;
    }

    /**
     * @param emailedOn The date the message was emailed on
     */
    public void setEmailedOn(Date emailedOn) {
        this.emailedOn = emailedOn;
    }

    /**
     * @return emailedTo The email address to which the message was sent 
     */
    public String getEmailedTo() {
        return emailedTo;
    }

    /**
     * @param emailedTo Set the email address to which the message was sent
     */
    public void setEmailedTo(String emailedTo) {
        this.emailedTo = emailedTo;
    }

};
