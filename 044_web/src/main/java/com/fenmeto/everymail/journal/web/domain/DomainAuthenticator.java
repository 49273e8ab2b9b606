/*
 * Holds a domain's login credentials together with lists of journal, backup, LDAP and notification
 * servers for the IAuthenticator contract. Each accessor only reads or replaces one field, with no
 * checks.
 */
package com.fenmeto.everymail.journal.web.domain;

import com.fenmeto.everymail.journal.domain.DomainObject;
import com.fenmeto.everymail.journal.web.interfaces.IAuthenticator;

import java.util.List;

public class DomainAuthenticator extends DomainObject implements IAuthenticator {

	private static final long serialVersionUID = -334108994358400577L;
	
	/**
	 * All fields start null, so callers must set each list before iterating it.
	 */
	private String domain;
	private String username;
	private String password;
	/**
	 * Setters store the given list reference and getters hand that same list back. Changes a
	 * caller makes to a returned list therefore show up in this object.
	 */
	private List<MailServer> journalServers;
	private List<MailServer> backupServers;
	private List<LdapServer> ldapServers;
	private List<LdapServer> emailNotificationSMTPServers;

	/**
	 * The domain, username and password are accepted exactly as given, including null or empty
	 * strings.
	 */
	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public List<LdapServer> getLdapServers() {
		return ldapServers;
	}

	public void setLdapServers(List<LdapServer> ldapServers) {
		this.ldapServers = ldapServers;
	}

	public List<MailServer> getJournalServers() {
		return journalServers;
	}

	public void setJournalServers(List<MailServer> mailServers) {
		this.journalServers = mailServers;
	}

	public List<MailServer> getBackupServers() {
		return backupServers;
	}

	public void setBackupServers(List<MailServer> backupServers) {
		this.backupServers = backupServers;
	}

	public List<LdapServer> getEmailNotificationSMTPServers() {
		return emailNotificationSMTPServers;
	}

	public void setEmailNotificationSMTPServers(List<LdapServer> emailNotificationSMTPServers) {
		this.emailNotificationSMTPServers = emailNotificationSMTPServers;
	}

}
