/*
 * Carries a domain authenticator's id, domain, user name and password between its edit page and
 * the action.
 */
package com.fenmeto.everymail.journal.web.form;

/**
 * A domain authenticator (domain, user name and password) as its edit page shows it.
 */
public class AuthenticatorForm extends BaseForm
{
	private static final long serialVersionUID = 92861880353127188L;

	/**
	 * Held as text as posted, so the action must parse or look it up.
	 */
	private String id;
	private String domain;
	private String username;
	private String password;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getDomain()
	{
		return domain;
	}

	public void setDomain(String domain)
	{
		this.domain = domain;
	}

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}
}
