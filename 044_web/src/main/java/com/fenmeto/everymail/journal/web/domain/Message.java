package com.fenmeto.everymail.journal.web.domain;

import com.fenmeto.everymail.journal.domain.DomainObject;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The Message meta data class. It is used to store information about 
 * the messages that have been received from the mail servers. In addition to this meta data, each message is also stored in
 * a separate local file on disk, and possible a corresponding archive file on the archival server. 
 * 
 *
 */
public class Message extends DomainObject {

    /**
     * the serialVersionUID.
     */
    private static final long serialVersionUID = -1434862658898190544L;

    /**
     * The logger used for log statements.
     */
    private static Logger logger = Logger.getLogger(Message.class);

    /** 
     * A static integer representing who the message was received from, and should be transmitted to.
     */
    public static final int MESSAGE_TYPE_INBOUND = 0;
    /** 
     * A static integer representing who the message was received from, and should be transmitted to.
     */
    public static final int MESSAGE_TYPE_OUTBOUND = 1;
    /** 
     * A static integer representing who the message was received from, and should be transmitted to.
     */
    public static final int MESSAGE_TYPE_INTERNAL = 2;

    /**
     * The minimum valid sent date.
     */
    protected static final Date MIN_DATE = new Date(0);
    /**
     * The maximum valid sent date.
     */
    protected static final Date MAX_DATE = new Date(253402261199000L);    

    /**
     * The message's unique ID (ie. the message_id header in the message).
     */
    private String messageId;

    /**
     * The message's subject.
     */
    private String subject;

    /**
     * The message's senderAddress address. 
     */
    private String senderAddress;

    /**
     * The message's senderAddress name.
     */
    private String senderName;

    /**
     * The size of the message in bytes, including all files, attachments, etc.
     */
    private long bytes;

    /**
     * When the message was received (ie. usually different from dateSent).
     */
    private Date dateReceived;

    /**
     * When the corresponding archive file was archived, if it has been archived.
     */
    private Date dateArchived;

    /**
     * When the message was purged, if it has been purged.
     */
    private Date datePurged;

    /**
     * The date the message was sent.
     */
    private Date dateSent;

    /**
     * The date the message was recorded in the database.
     */
    private Date dateRecorded;

    /**
     * A hash of the message - useful for finding duplicates.
     */
    private String hash;

    /**
     * A flag to indicate if the message has been archived.
     */
    private boolean archived;

    /**
     * A flag to indicate if the message should be considered abandoned.
     */
    private boolean abandoned;

    /**
     * A flag to indicate if the message has been lost.
     */
    private boolean lost;

    /**
     * A flag to indicate if the message is a journal message.
     */
    private boolean journal;

    /**
     * A flag to indicate if the message is a duplicate.
     */
    private boolean duplicate;

    /**
     * A flag to indicate if the message failed.
     */
    private boolean failed;

    /**
     * A flag to indicate if the message has been purged or not.
     */
    private boolean purged;

    /**
     * The local path to the message.
     */
    private String localPath;

    /**
     * The remote path to the message on the server.
     */
    private String remotePath;

    /**
     * The reason for abandoning the message.
     */
    private String abandonedReason;

    /**
     * the mailbox the message belongs to.
     */
    private Mailbox mailbox;

    /**
     * A reference to the folder the message belongs to.
     */
    private Folder folder;

    /**
     * The import source the message was imported from.
     */
    private ImportSource importSource;

    /**
     * The archive server the message is archived to.
     */
    private ArchiveServer archiveServer;

    /**
     * A flag used to indicate who the message should be transmitted to.
     */
    private int messageType;

    /**
     * The total number of attempts to archive the message.
     */
    private int transferAttempts;

    /**
     * The next date to attempt to archive the message.
     */
    private Date nextAttemptDate;

    /**
     * The last date we attempted to archive the message.
     */
    private Date lastAttemptDate;

    /**
     * The ID of the message that the message is a duplicate of.
     */
    private int duplicateMessageId;

    /**
     * The original remote message ID.
     */
    private String remoteMessageId;

    /**
     * A flag to indicate if the message was imported.
     */
    private boolean imported;

    /**
     * The list of the message's recipients.
     */
    private List<Recipient> recipients;

    // Get / Set Methods

    /**
     * @return Returns the archived.
     */
    public boolean isArchived() {
        return archived;
    }

    /**
     * @param archived The archived to set.
     */
    public void setArchived(boolean archived) {
        // Only the flag changes. dateArchived and archiveServer have their own setters and are
        // neither filled nor cleared here.
        this.archived = archived;
    }

    /**
     * @return Returns the archiveServer.
     */
    public ArchiveServer getArchiveServer() {
        return archiveServer;
    }

    /**
     * @param archiveServer The archiveServer to set.
     */
    public void setArchiveServer(ArchiveServer archiveServer) {
        this.archiveServer = archiveServer;
    }

    /**
     * @return Returns the bytes.
     */
    public long getBytes() {
        return bytes;
    }

    /**
     * @param bytes The bytes to set.
     */
    public void setBytes(long bytes) {
        // A long, so sizes beyond the int range fit. Negative values are stored unchanged.
        this.bytes = bytes;
    }

    /**
     * @return Returns the dateArchived.
     */
    public Date getDateArchived() {
        return dateArchived;
    }

    /**
     * @param dateArchived The dateArchived to set.
     */
    public void setDateArchived(Date dateArchived) {
        this.dateArchived = dateArchived;
    }

    /**
     * @return Returns the dateReceived.
     */
    public Date getDateReceived() {
        return dateReceived;
    }

    /**
     * @param dateReceived The dateReceived to set.
     */
    public void setDateReceived(Date dateReceived) {
        this.dateReceived = dateReceived;
    }

    /**
     * @return Returns the dateRecorded.
     */
    public Date getDateRecorded() {
        return dateRecorded;
    }

    /**
     * @param dateRecorded The dateRecorded to set.
     */
    public void setDateRecorded(Date dateRecorded) {
        this.dateRecorded = dateRecorded;
    }

    /**
     * @return Returns the dateSent if it is within range, otherwise the dateReceived if that is within
     * range, otherwise the current date.
     */
    public Date getDateSent() {
        // A sent date is used only when it is non-null and lies between MIN_DATE and MAX_DATE,
        // both ends included, since only before() and after() reject it. MIN_DATE is Date(0), the
        // Java epoch, so any sent date before the epoch falls through to the next branch.
        if (dateSent != null && !dateSent.before(MIN_DATE) && !dateSent.after(MAX_DATE)) {
            return dateSent;
        } else if (dateReceived != null && !dateReceived.before(MIN_DATE) && !dateReceived.after(MAX_DATE)) {
            logger.warn(new StringBuilder("Ignoring dateSent of [").append(dateSent).append(
                    "] for message [ID:").append(getId()).append("]. Returning dateReceived.").toString());
            return dateReceived;
        } else {
            // Neither date is usable, so a new Date() is returned. Each call builds a fresh
            // timestamp, so two calls on the same message can return different values. Nothing is
            // written back to dateSent.
            logger.warn(new StringBuilder("Ignoring dateSent of [").append(dateSent).append(
                    "] for message [ID:").append(getId()).append("]. Returning currentDate.").toString());
            return new Date();
        }
    }

    /**
     * @param dateSent The dateSent to set.
     */
    public void setDateSent(Date dateSent) {
        // Stored as given with no range check. The range test runs only on read, so getDateSent
        // can return something other than the value set here.
        this.dateSent = dateSent;
    }

    /**
     * @return Returns the hash.
     */
    public String getHash() {
        return hash;
    }

    /**
     * @param hash The hash to set.
     */
    public void setHash(String hash) {
        // Stored as given. This class neither computes the hash nor compares it with other
        // messages.
        this.hash = hash;
    }

    /**
     * @return Returns the mailbox.
     */
    public Mailbox getMailbox() {
        return mailbox;
    }

    /**
     * @param mailbox The mailbox to set.
     */
    public void setMailbox(Mailbox mailbox) {
        this.mailbox = mailbox;
    }

    /**
     * @return Returns the importSource.
     */
    public ImportSource getImportSource() {
        return importSource;
    }

    /**
     * @param importSource The importSource to set.
     */
    public void setImportSource(ImportSource importSource) {
        this.importSource = importSource;
    }

    /**
     * @return Returns the messageId.
     */
    public String getMessageId() {
        return messageId;
    }

    /**
     * @param messageId The messageId to set.
     */
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * @return Returns the senderAddress address.
     */
    public String getSenderAddress() {
        return senderAddress;
    }

    /**
     * @param senderAddress The senderAddress address to set.
     */
    public void setSenderAddress(String senderAddress) {
        this.senderAddress = senderAddress;
    }

    /**
     * @return Returns the senderAddress name.
     */
    public String getSenderName() {
        return senderName;
    }

    /**
     * @param senderName The senderAddress name to set.
     */
    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    /**
     * @return Returns the subject.
     */
    public String getSubject() {
        return subject;
    }

    /**
     * @param subject The subject to set.
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * @return Returns the localPath.
     */
    public String getLocalPath() {
        return localPath;
    }

    /**
     * @param path The localPath to set.
     */
    public void setLocalPath(String path) {
        // Stored as given. The file at this path is not checked or touched here.
        localPath = path;
    }

    /**
     * @return Returns the folder.
     */
    public Folder getFolder() {
        return folder;
    }

    /**
     * @param folder The folder to set.
     */
    public void setFolder(Folder folder) {
        this.folder = folder;
    }

    /**
     * @return the remotePath
     */
    public String getRemotePath() {
        return remotePath;
    }

    /**
     * @param serverPath the remotePath to set
     */
    public void setRemotePath(String serverPath) {
        remotePath = serverPath;
    }

    /**
     * @return Returns the messageType.
     */
    public int getMessageType() {
        // An unset field reads 0, which equals MESSAGE_TYPE_INBOUND.
        return messageType;
    }

    /**
     * @param messageType The messageType to set.
     */
    public void setMessageType(int messageType) {
        // Any int is stored. Nothing here limits it to MESSAGE_TYPE_INBOUND, MESSAGE_TYPE_OUTBOUND
        // or MESSAGE_TYPE_INTERNAL.
        this.messageType = messageType;
    }

    /**
     * @return Returns the recipients.
     */
    public List<Recipient> getRecipients() {
        // Returns the list this object holds, not a copy, so changes made through it show here. It
        // is null until setRecipients is called.
        return recipients;
    }

    /**
     * @param recipients The recipients to set.
     */
    public void setRecipients(List<Recipient> recipients) {
        // Keeps the caller's list reference as is. Null is accepted.
        this.recipients = recipients;
    }

    /**
     * @return Returns the lost.
     */
    public boolean isLost() {
        return lost;
    }

    /**
     * @param lost The lost to set.
     */
    public void setLost(boolean lost) {
        this.lost = lost;
    }

    /**
     * @return Returns the journal.
     */
    public boolean isJournal() {
        return journal;
    }

    /**
     * @param journal The journal to set.
     */
    public void setJournal(boolean journal) {
        this.journal = journal;
    }

    /**
     * @return Returns the transferAttempts.
     */
    public int getTransferAttempts() {
        return transferAttempts;
    }

    /**
     * @param transferAttempts The transferAttempts to set.
     */
    public void setTransferAttempts(int transferAttempts) {
        // Overwritten as given. No increment or bound is applied here, so a caller counting
        // retries must pass the new total.
        this.transferAttempts = transferAttempts;
    }

    /**
     * @return the abandoned
     */
    public boolean isAbandoned() {
        return abandoned;
    }

    /**
     * @param abandoned the abandoned to set
     */
    public void setAbandoned(boolean abandoned) {
        // abandonedReason is separate and is neither set nor cleared when this flag changes.
        this.abandoned = abandoned;
    }

    /**
     * @return Returns the lastAttemptDate.
     */
    public Date getLastAttemptDate() {
        return lastAttemptDate;
    }

    /**
     * @param lastAttemptDate The lastAttemptDate to set.
     */
    public void setLastAttemptDate(Date lastAttemptDate) {
        this.lastAttemptDate = lastAttemptDate;
    }

    /**
     * @return Returns the nextAttemptDate.
     */
    public Date getNextAttemptDate() {
        return nextAttemptDate;
    }

    /**
     * @param nextAttemptDate The nextAttemptDate to set.
     */
    public void setNextAttemptDate(Date nextAttemptDate) {
        // Stored without comparing it to lastAttemptDate, so any order between the two is whatever
        // the caller sets.
        this.nextAttemptDate = nextAttemptDate;
    }

    /**
     * @return the abandonedReason
     */
    public String getAbandonedReason() {
        return abandonedReason;
    }

    /**
     * @param abandonedReason the abandonedReason to set
     */
    public void setAbandonedReason(String abandonedReason) {
        this.abandonedReason = abandonedReason;
    }

    /**
     * @return the datePurged
     */
    public Date getDatePurged() {
        return datePurged;
    }

    /**
     * @param datePurged the datePurged to set
     */
    public void setDatePurged(Date datePurged) {
        this.datePurged = datePurged;
    }

    /**
     * @return the purged
     */
    public boolean isPurged() {
        return purged;
    }

    /**
     * @param purged the purged to set
     */
    public void setPurged(boolean purged) {
        // Only the flag changes. datePurged is set through its own setter.
        this.purged = purged;
    }

    /**
     * @return duplicate Boolean
     */
    public boolean isDuplicate() {
        return duplicate;
    }

    /**
     * @param isDup Is this message a duplicate
     */
    public void setDuplicate(boolean isDup) {
        // Only the flag changes. duplicateMessageId is set separately.
        this.duplicate = isDup;
    }

    /**
     * @return duplicateMessageId. The ID of the message this message is a duplicate of.
     */
    public int getDuplicateMessageId() {
        // An unset field also reads 0, so a zero here cannot tell a never-set link from a stored
        // zero. Read it together with isDuplicate.
        return duplicateMessageId;
    }

    /**
     * @param id The ID of the message this message is a duplicate of
     */
    public void setDuplicateMessageId(int id) {
        duplicateMessageId = id;
    }

    /**
     * @return Failed Whether it is a failed message
     */
    public boolean isFailed() {
        return failed;
    }

    /**
     * @param error Whether it is a failed message
     */
    public void setFailed(boolean error) {
        this.failed = error;
    }

    /**
     * Return the original remote messageId
     * @return String the remote message Id.
     */
    public String getRemoteMessageId() {
        return remoteMessageId;
    }

    /**
     * Set the original remote messageId
     * @param id String The remote message id
     */
    public void setRemoteMessageId(String id) {
        // Kept apart from messageId. The two are set and read independently.
        remoteMessageId = id;
    }

    /**
     * @return the imported
     */
    public boolean isImported() {
        return imported;
    }

    /**
     * @param imported the imported to set
     */
    public void setImported(boolean imported) {
        this.imported = imported;
    }

};
