package com.fenmeto.everymail.journal.web.domain;

import com.fenmeto.everymail.journal.domain.DomainObject;

import java.util.Date;

/**
 * A mailbox seen in an import source that has no mapping yet. messageCount starts at 0 and ignored
 * at false, and dateCreated stays null until set.
 */
public class UnknownImportMailbox extends DomainObject {

    /**
     * the serialVersionUID.
     */
    private static final long serialVersionUID = -1308122866955417878L;

    /**
     * The full email address of the mailbox.
     */
    private String emailAddress;

    /**
     * The import source the mailbox originates from.
     */
    private ImportSource importSource;

    /**
     * The name / username of the mailbox.
     */
    private String name;

    /**
     * The date that the ummapped mailbox was first recorded at.
     */
    private Date dateCreated;

    /**
     * A count of the total number of messages that were measured in the mailbox.
     */
    private int messageCount = 0;

    /**
     * Whether to ignore this mailbox and not show it in future.
     */
    private boolean ignored;

    // Get / Set Methods

    /**
     * @return Returns the emailAddress.
     */
    public String getEmailAddress() {
        return emailAddress;
    }

    /**
     * @param emailAddress The emailAddress to set.
     */
    public void setEmailAddress(String emailAddress) {
        // Stored as given, with no case folding or format check.
        this.emailAddress = emailAddress;
    }

    /**
     * @return Returns the importSource.
     */
    public ImportSource getImportSource() {
        return importSource;
    }

    /**
     * @param mailServer The importSource to set.
     */
    public void setImportSource(ImportSource mailServer) {
        this.importSource = mailServer;
    }

    /**
     * @return Returns the name.
     */
    public String getName() {
        return name;
    }

    /**
     * @param name The name to set.
     */
    public void setName(String name) {
        this.name = name;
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
     * @return the messageCount
     */
    public int getMessageCount() {
        return messageCount;
    }

    /**
     * @param messageCount the messageCount to set
     */
    public void setMessageCount(int messageCount) {
        // An int, stored as given. A caller adding to it wraps negative past Integer.MAX_VALUE.
        this.messageCount = messageCount;
    }

    /**
     * @return the ignored
     */
    public boolean isIgnored() {
        return ignored;
    }

    /**
     * @param ignored the ignored to set
     */
    public void setIgnored(boolean ignored) {
        // Only records the choice to hide the mailbox. The record itself and its count stay.
        this.ignored = ignored;
    }

};
