/*
 * Payload whose command is fixed to "index". It carries fields describing one message: recipients,
 * sender, hash, two message-ID strings, subject, a numeric date, the mailbox, a journal-mailbox
 * flag and two auto flags. Every other member is a plain getter or setter that stores values as
 * given.
 */
package com.fenmeto.everymail.journal.payload.payload;

import java.util.Collection;

/**
 * Index new message parameter elements to query processor.
 * 
 */
public class IndexPayload extends AuthPayload {
    private static final long    serialVersionUID = -7725952842802170625L;
    
    /**
     * Stored by reference as passed; the setter neither copies nor checks it, so later changes
     * made by the caller show through.
     */
    private Collection<String>   recipients;
    private String senderAddress;
    private String hash;
    private String               messageId;
    private String messageIdHeader;
    private String messageSubject;
    /**
     * A primitive, so it reads 0 until set; no unit or range is checked here.
     */
    private long messageDate;
    private String mailboxAddress;
    /**
     * Defaults to false when never set.
     */
    private boolean journalMailbox;
    
    /**
     * Both flags default to true, so a payload that never calls their setters reports true for
     * each.
     */
    private boolean autoActivate = true;
    private boolean autoCreate = true;
    
    /** {@inheritDoc}
     */
    @Override
    public String getCommand() {
      return COMMAND_INDEX;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public Collection<String> getRecipients() {
        return recipients;
    }

    public void setRecipients(Collection<String> recipients) {
        this.recipients = recipients;
    }

    public String getSenderAddress() {
        return senderAddress;
    }

    public void setSenderAddress(String sender) {
        this.senderAddress = sender;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public boolean isAutoActivate() {
        return autoActivate;
    }

    public void setAutoActivate(boolean autoActivate) {
        this.autoActivate = autoActivate;
    }

	public boolean isAutoCreate() {
		return autoCreate;
	}

	public void setAutoCreate(boolean autoCreate) {
		this.autoCreate = autoCreate;
	}

	public String getMailboxAddress() {
		return mailboxAddress;
	}

	public void setMailboxAddress(String mailboxAddress) {
		this.mailboxAddress = mailboxAddress;
	}

	public boolean isJournalMailbox() {
		return journalMailbox;
	}

	public void setJournalMailbox(boolean journalMailbox) {
		this.journalMailbox = journalMailbox;
	}

	public String getMessageIdHeader() {
		return messageIdHeader;
	}

	public void setMessageIdHeader(String messageIdHeader) {
		this.messageIdHeader = messageIdHeader;
	}

	public String getMessageSubject() {
		return messageSubject;
	}

	public void setMessageSubject(String messageSubject) {
		this.messageSubject = messageSubject;
	}

	public long getMessageDate() {
		return messageDate;
	}

	public void setMessageDate(long messageDate) {
		this.messageDate = messageDate;
	}
}
