package com.fenmeto.everymail.journal.web.domain;

import com.fenmeto.everymail.journal.domain.DomainObject;
import com.fenmeto.everymail.journal.web.interfaces.IFolder;

import java.util.Date;

/**
 * The local record of a folder in a mailbox's store, with its paths in the store and its place
 * in the folder tree.
 */
public class Folder extends DomainObject implements IFolder {

	private static final long serialVersionUID = 4471305281766419813L;

	private String name;
	private String absolutePath;
	private String relativePath;

	/**
	 * The path relative to the mailbox root, unique per mailbox.
	 */
	private String absoluteRelativePath;

	/**
	 * The path shown to users and matched against folder exclusions.
	 */
	private String displayPath;

	/**
	 * The id of the folder in the mail store.
	 */
	private String mailStoreId;
	private Folder parent;
	private Mailbox mailbox;
	private boolean indexed;
	private boolean lost;
	private boolean ignored;
	private Date dateIndexed;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAbsolutePath() {
		return absolutePath;
	}

	public void setAbsolutePath(String absolutePath) {
		this.absolutePath = absolutePath;
	}

	public String getRelativePath() {
		return relativePath;
	}

	public void setRelativePath(String relativePath) {
		this.relativePath = relativePath;
	}

	public String getAbsoluteRelativePath() {
		return absoluteRelativePath;
	}

	public void setAbsoluteRelativePath(String absoluteRelativePath) {
		this.absoluteRelativePath = absoluteRelativePath;
	}

	public String getDisplayPath() {
		return displayPath;
	}

	public void setDisplayPath(String displayPath) {
		this.displayPath = displayPath;
	}

	public String getMailStoreId() {
		return mailStoreId;
	}

	public void setMailStoreId(String mailStoreId) {
		this.mailStoreId = mailStoreId;
	}

	public void setMailbox(Mailbox mailbox) {
		this.mailbox = mailbox;
	}

	public Folder getParent() {
		return parent;
	}

	public void setParent(Folder parent) {
		this.parent = parent;
	}

	public boolean isIndexed() {
		return indexed;
	}

	public void setIndexed(boolean indexed) {
		this.indexed = indexed;
	}

	public boolean isLost() {
		return lost;
	}

	public void setLost(boolean lost) {
		this.lost = lost;
	}

	public void setIgnored(boolean ignored) {
		this.ignored = ignored;
	}

	public void setDateIndexed(Date dateIndexed) {
		this.dateIndexed = dateIndexed;
	}

}
