/*
 * Stores one email domain entry linked to a mail server, with a selection flag, a sub-domain flag
 * and a creation date. The accessors only get and set these fields.
 */
package com.fenmeto.everymail.journal.web.domain;

import com.fenmeto.everymail.journal.domain.DomainObject;

import java.util.Date;

/**
 * The persistent domain object for corresponding email domains which 
 * may (or may not) be available to be archived.
 */
public class EmailDomain extends DomainObject {

	private static final long serialVersionUID = 8147798960431826649L;
	
	/**
	 * Null until setMailServer is called, and nothing here checks that the server matches the
	 * domain string.
	 */
	private MailServer mailServer;
	private String domain;
	/**
	 * Both flags default to false, so a new entry is unselected and excludes sub-domains until
	 * set.
	 */
	private boolean selected;
	private boolean includeSubDomains;
	/**
	 * Null until set, and this class never fills it itself.
	 */
	private Date dateCreated;
	
	public MailServer getMailServer() {
		return mailServer;
	}
	
	public void setMailServer(MailServer mailServer) {
		this.mailServer = mailServer;
	}
	
	public String getDomain() {
		return domain;
	}
	
	public void setDomain(String domain) {
		this.domain = domain;
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public Date getDateCreated() {
		return dateCreated;
	}
	
	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}
	
	public boolean isIncludeSubDomains() {
		return includeSubDomains;
	}
	
	public void setIncludeSubDomains(boolean includeSubDomains) {
		this.includeSubDomains = includeSubDomains;
	}

}
