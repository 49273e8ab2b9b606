/*
 * Keeps the connection settings of one directory server (host, port, protocol, base DN and domain)
 * and links it to the authenticator used to bind and the mail server whose mailboxes it lists.
 * Besides the bean accessors it serves ILdapHost, which reads the port through getGlobalPort as
 * well.
 */
package com.fenmeto.everymail.journal.web.domain;

import com.fenmeto.everymail.journal.domain.DomainObject;
import com.fenmeto.everymail.journal.web.interfaces.ILdapHost;

import java.util.List;

/**
 * A directory server that mailboxes are synchronised from, linked to the mail server it serves
 * and to the authenticator it binds with.
 */
public class LdapServer extends DomainObject implements ILdapHost {

	private static final long serialVersionUID = -6416312408402473791L;

	private String name;
	private String host;
	private int port;
	private boolean active;

	/**
	 * The base DN queries start from.
	 */
	private String DN;
	private String domain;
	/**
	 * The authenticator whose credentials are used when binding to this server.
	 */
	private DomainAuthenticator domainAuthenticator;
	/**
	 * The mail server whose mailboxes this directory describes.
	 */
	private MailServer mailServer;
	private LdapProtocol protocol;

	/**
	 * The mailboxes found on this server.
	 */
	private List<Mailbox> mailboxes;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * The same port as getPort.
	 */
	public int getGlobalPort() {
		// Reads the same field as getPort, so setPort changes both values at once; there is no
		// separate global port to set.
		return port;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getDN() {
		return DN;
	}

	/**
	 * The parameter is lower case but it stores into DN, so the bean property name is DN for both
	 * getter and setter.
	 */
	public void setDN(String dn) {
		this.DN = dn;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public DomainAuthenticator getDomainAuthenticator() {
		return domainAuthenticator;
	}

	public void setDomainAuthenticator(DomainAuthenticator domainAuthenticator) {
		this.domainAuthenticator = domainAuthenticator;
	}

	public MailServer getMailServer() {
		return mailServer;
	}

	public void setMailServer(MailServer mailServer) {
		this.mailServer = mailServer;
	}

	public LdapProtocol getProtocol() {
		return protocol;
	}

	public void setProtocol(LdapProtocol protocol) {
		this.protocol = protocol;
	}

	public List<Mailbox> getMailboxes() {
		// Returns the stored list itself and not a copy, so changes made through it change this
		// server's list. It is null until something outside this class fills it, since no setter
		// is shown.
		return mailboxes;
	}

}
