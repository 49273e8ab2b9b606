/*
 * Carries an LDAP server's id, name, host, port, protocol and enabled flag for the edit page. The
 * linked authenticator and mail server are referenced by id strings, not the objects LdapServer
 * holds, so the action must resolve them before saving.
 */
package com.fenmeto.everymail.journal.web.form;

/**
 * An LDAP server as the LDAP server page edits it.
 */
public class LdapServerForm extends BaseForm
{
	private static final long serialVersionUID = 640597117547679952L;

	private String id;
	/**
	 * The id of the DomainAuthenticator to link; LdapServer holds the object itself.
	 */
	private String domainAuthenticatorId;
	/**
	 * The id of the MailServer to link, resolved the same way as the authenticator.
	 */
	private String mailServerId;
	private String host;
	private String name;
	/**
	 * Text here but an LdapProtocol object on LdapServer, so it also needs a lookup.
	 */
	private String protocol;
	private int port;
	/**
	 * Named enabled while LdapServer calls it active, so a copy that matches properties by name
	 * skips this flag.
	 */
	private boolean enabled;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getDomainAuthenticatorId()
	{
		return domainAuthenticatorId;
	}

	public void setDomainAuthenticatorId(String domainAuthenticatorId)
	{
		this.domainAuthenticatorId = domainAuthenticatorId;
	}

	public String getMailServerId()
	{
		return mailServerId;
	}

	public void setMailServerId(String mailServerId)
	{
		this.mailServerId = mailServerId;
	}

	public String getHost()
	{
		return host;
	}

	public void setHost(String host)
	{
		this.host = host;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getProtocol()
	{
		return protocol;
	}

	public void setProtocol(String protocol)
	{
		this.protocol = protocol;
	}

	public int getPort()
	{
		return port;
	}

	public void setPort(int port)
	{
		this.port = port;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
}
