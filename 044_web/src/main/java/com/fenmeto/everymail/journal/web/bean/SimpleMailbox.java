package com.fenmeto.everymail.journal.web.bean;

import com.fenmeto.everymail.journal.web.interfaces.IMailbox;
import com.fenmeto.everymail.journal.web.interfaces.IMailboxAlias;

import java.io.Serializable;
import java.util.Collection;

/**
 * Serializable mailbox value. The transferred, enabled and distributionList flags start false.
 * Aliases and members stay null until set, not empty collections.
 */
public class SimpleMailbox implements IMailbox, Serializable {
	
	private static final long serialVersionUID = -6073284528952874045L;
	private String emailAddress;
	private String name;
	private String password;
	private String username;
	private String mailboxAccessPath;
	private boolean transferred = false;
	private boolean enabled = false;
	private boolean distributionList = false;
	private Serializable mailServerId;
	private Collection<IMailboxAlias> mailboxAliases;
	private Collection<IMailbox> members;
	
	/**
	 * @return Returns the emailAddress.
	 */
	public String getEmailAddress() {
		return emailAddress;
	}
	
	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * @return Returns the password.
	 */
	public String getPassword() {
		return password;
	}
	
	/**
	 * @return Returns the username.
	 */
	public String getUsername() {
		return username;
	}
	
	/**
	 * @param emailAddress
	 *            The emailAddress to set.
	 */
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}
	
	/**
	 * @param name
	 *            The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * @param password
	 *            The password to set.
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	
	/**
	 * @param username
	 *            The username to set.
	 */
	public void setUsername(String username) {
		this.username = username;
	}
	
	/**
	 * @see com.fenmeto.everymail.journal.web.interfaces.IMailbox#getMailboxAliases()
	 */
	public Collection<IMailboxAlias> getMailboxAliases() {
		// Returns the stored collection itself, or null if none was set.
		return mailboxAliases;
	}
	
	public void setMailboxAliases(Collection<IMailboxAlias> mailboxAliases) {
		this.mailboxAliases = mailboxAliases;
	}
	
	/**
	 * @see com.fenmeto.everymail.journal.web.interfaces.IMailbox#isTransferred()
	 */
	public boolean isTransferred() {
		return transferred;
	}
	
	/**
	 * @param transferred
	 *            The transferred to set.
	 */
	public void setTransferred(boolean transferred) {
		this.transferred = transferred;
	}
	
	/**
	 * @see com.fenmeto.everymail.journal.web.interfaces.IMailbox#isEnabled()
	 */
	public boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * @param enabled
	 *            The enabled to set.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	/**
	 * @see com.fenmeto.everymail.journal.web.interfaces.IMailbox#getMembers()
	 */
	public Collection<IMailbox> getMembers() {
		return members;
	}
	
	/**
	 * @param members
	 *            The members to set.
	 */
	public void setMembers(Collection<IMailbox> members) {
		this.members = members;
	}
	
	/**
	 * @see com.fenmeto.everymail.journal.web.interfaces.IMailbox#isDistributionList()
	 */
	public boolean isDistributionList() {
		return distributionList;
	}
	
	/**
	 * @param distributionList
	 *            The distributionList to set.
	 */
	public void setDistributionList(boolean distributionList) {
		this.distributionList = distributionList;
	}
	
	public String getMailboxAccessPath() {
		return mailboxAccessPath;
	}
	
	public void setMailboxAccessPath(String mailboxAccessPath) {
		this.mailboxAccessPath = mailboxAccessPath;
	}
	
	public Serializable getMailServerId() {
		return mailServerId;
	}
	
	/**
	 * Any Serializable id is accepted and kept as given.
	 */
	public void setMailServerId(Serializable ldapServerId) {
		this.mailServerId = ldapServerId;
	}
	
	/**
	 * Compares the other mailbox's name plus address against this one's, so sorting yields
	 * descending order. For example, this "ax" against other "by" gives a positive result, so this
	 * sorts after other. A null name or address becomes "null" in the concatenation. Different
	 * splits such as "ab"+"c" and "a"+"bc" compare equal. A null argument throws
	 * NullPointerException.
	 */
	public int compareTo(IMailbox o) {
		return (o.getName() + o.getEmailAddress()).compareTo(getName() + getEmailAddress());
	}
}
