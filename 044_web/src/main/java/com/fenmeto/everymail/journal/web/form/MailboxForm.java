/*
 * Carries one mailbox's editable fields, including its mail server and LDAP server ids and a list
 * of aliases. setAliases drops blank entries as the form is filled, so getAliases returns only the
 * aliases typed in.
 */
package com.fenmeto.everymail.journal.web.form;

import java.util.ArrayList;
import java.util.List;

/**
 * A mailbox as the mailbox edit page shows it and the save action stores it.
 */
public class MailboxForm extends BaseForm
{
	private static final long serialVersionUID = 949307371979977929L;

	private String id;
	private String domain;
	private String mailbox;
	private String name;
	private String userID;
	private String username;
	private String accessPath;
	/**
	 * Id strings standing in for the linked servers; the save action must resolve them.
	 */
	private String mailServerId;
	private String ldapServerId;
	private String[] aliases;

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

	public String getMailbox()
	{
		return mailbox;
	}

	public void setMailbox(String mailbox)
	{
		this.mailbox = mailbox;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getUserID()
	{
		return userID;
	}

	public void setUserID(String userID)
	{
		this.userID = userID;
	}

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public String getAccessPath()
	{
		return accessPath;
	}

	public void setAccessPath(String accessPath)
	{
		this.accessPath = accessPath;
	}

	public String getMailServerId()
	{
		return mailServerId;
	}

	public void setMailServerId(String mailServerId)
	{
		this.mailServerId = mailServerId;
	}

	public String getLdapServerId()
	{
		return ldapServerId;
	}

	public void setLdapServerId(String ldapServerId)
	{
		this.ldapServerId = ldapServerId;
	}

	/**
	 * Returns the stored array itself, so changes made by a caller show up in the form.
	 */
	public String[] getAliases()
	{
		return aliases;
	}

	/** Keeps the filled aliases only: the edit page always posts one empty field for a new alias. */
	public void setAliases(String[] aliases)
	{
		// Collects kept aliases in posted order, so the result keeps the order of the page's
		// fields.
		List<String> filled = new ArrayList<String>();
		// The loop reads the array directly, so a null argument throws NullPointerException
		// instead of leaving aliases empty.
		for (String alias : aliases)
		{
			// Relies on BaseForm.isEmpty. For example, a posted {"sales", ""} becomes {"sales"}
			// when isEmpty treats the blank field as empty.
			if (!isEmpty(alias))
			{
				filled.add(alias);
			}
		}
		// Builds an array of exactly the kept size, so an all-blank post yields an empty array and
		// not null.
		this.aliases = filled.toArray(new String[filled.size()]);
	}
}
