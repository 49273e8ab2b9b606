/*
 * Describes one import of messages from a folder path: its options, progress flags, failure
 * details, owning mailbox, and the linked messages and unknown mailboxes. Each method reads or
 * replaces a single field, so state only changes through setters called from elsewhere.
 */
package com.fenmeto.everymail.journal.web.domain;

import com.fenmeto.everymail.journal.domain.DomainObject;

import java.util.Date;
import java.util.List;

public class ImportSource extends DomainObject {

	private static final long serialVersionUID = 1398686483481465450L;
	
	/**
	 * Name and folder path are stored as given, with no check that the path exists.
	 */
	private String name;
	private String folderPath;
	private Date dateCreated;
	/**
	 * The progress flags all start false and are independent of each other. Nothing here stops
	 * failed and transferred from both being true.
	 */
	private boolean indexed = false;
	private boolean transferred = false;
	private boolean failed = false;
	/**
	 * Null until setFailureMessage is called; setFailed does not set it.
	 */
	private String failureMessage = null;
	/**
	 * Kept separate from messages.size(). setMessages does not update this count, so the two can
	 * differ.
	 */
	private int messageCount;
	/**
	 * Option defaults exclude sub-folders and NDRs, turn company-only mail on, turn both purge
	 * options on, and leave unknown-message collection off.
	 */
	private boolean includeSubFolders = false;
	private boolean companyEmailOnly = true;
	private boolean includeNDRs = false;
	private boolean purgeFilesAfterTransfer = true;
	private boolean purgeIgnoredFilesAfterTransfer = true;	
	private boolean collectUnknownMessages = false;
	/**
	 * Defaults to false, so a fresh source starts enabled.
	 */
	private boolean disabled = false;
	/**
	 * Has no initialiser, so it is 0 until set.
	 */
	private int oldestSentMonths;
	/**
	 * Null until set, and stored by reference.
	 */
	private Mailbox owner;
	/**
	 * Both lists start null rather than empty, so callers must check for null before iterating.
	 */
	private List<Message> messages;
	private List<UnknownImportMailbox> unknownMailboxes;
	
	public Date getDateCreated() {
		return dateCreated;
	}
	
	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}
	
	public String getFolderPath() {
		return folderPath;
	}
	
	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}
	
	public boolean isIndexed() {
		return indexed;
	}
	
	public void setIndexed(boolean indexed) {
		this.indexed = indexed;
	}
	
	public int getMessageCount() {
		return messageCount;
	}
	
	/**
	 * Accepts any int, including negative values, with no check.
	 */
	public void setMessageCount(int messageCount) {
		this.messageCount = messageCount;
	}
	
	public List<Message> getMessages() {
		return messages;
	}
	
	public void setMessages(List<Message> messages) {
		this.messages = messages;
	}
	
	public boolean isTransferred() {
		return transferred;
	}
	
	public void setTransferred(boolean transferred) {
		this.transferred = transferred;
	}

	public boolean isCompanyEmailOnly() {
		return companyEmailOnly;
	}

	public void setCompanyEmailOnly(boolean companyEmailOnly) {
		this.companyEmailOnly = companyEmailOnly;
	}

	public boolean isIncludeNDRs() {
		return includeNDRs;
	}

	public void setIncludeNDRs(boolean includeNDRs) {
		this.includeNDRs = includeNDRs;
	}

	public boolean isIncludeSubFolders() {
		return includeSubFolders;
	}

	public void setIncludeSubFolders(boolean includeSubFolders) {
		this.includeSubFolders = includeSubFolders;
	}

	public int getOldestSentMonths() {
		return oldestSentMonths;
	}

	public void setOldestSentMonths(int oldestSentMonths) {
		this.oldestSentMonths = oldestSentMonths;
	}

	public boolean isPurgeFilesAfterTransfer() {
		return purgeFilesAfterTransfer;
	}

	public void setPurgeFilesAfterTransfer(boolean purgeFilesAfterTransfer) {
		this.purgeFilesAfterTransfer = purgeFilesAfterTransfer;
	}

	public boolean isCollectUnknownMessages() {
		return collectUnknownMessages;
	}

	public void setCollectUnknownMessages(boolean collectUnknownMessages) {
		this.collectUnknownMessages = collectUnknownMessages;
	}

	public Mailbox getOwner() {
		return owner;
	}

	public void setOwner(Mailbox owner) {
		this.owner = owner;
	}

	public boolean isPurgeIgnoredFilesAfterTransfer() {
		return purgeIgnoredFilesAfterTransfer;
	}

	public void setPurgeIgnoredFilesAfterTransfer(boolean purgeIgnoredFilesAfterTransfer) {
		this.purgeIgnoredFilesAfterTransfer = purgeIgnoredFilesAfterTransfer;
	}

	public boolean isFailed() {
		return failed;
	}

	public void setFailed(boolean failed) {
		this.failed = failed;
	}

	public String getFailureMessage() {
		return failureMessage;
	}

	public void setFailureMessage(String failureMessage) {
		this.failureMessage = failureMessage;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<UnknownImportMailbox> getUnknownMailboxes() {
		return unknownMailboxes;
	}

	public void setUnknownMailboxes(List<UnknownImportMailbox> unknownMailboxes) {
		this.unknownMailboxes = unknownMailboxes;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

}
