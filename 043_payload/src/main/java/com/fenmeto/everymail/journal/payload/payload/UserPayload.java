package com.fenmeto.everymail.journal.payload.payload;

import com.fenmeto.everymail.journal.payload.interfaces.IPayload;

import java.util.Collection;

/**
 * Creates or updates an archive user, with its aliases and, for a distribution list, its members.
 */
public class UserPayload extends AuthPayload
{
	private static final long serialVersionUID = -2954310528717745360L;

	private String emailAddress;
	private String name;
	private boolean activate;
	private boolean distributionList;
	private Collection<String> aliases;
	private Collection<String> members;

	@Override
	public String getCommand()
	{
		return IPayload.COMMAND_USER;
	}

	public String getEmailAddress()
	{
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress)
	{
		this.emailAddress = emailAddress;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public boolean isActivate()
	{
		return activate;
	}

	public void setActivate(boolean activate)
	{
		this.activate = activate;
	}

	public boolean isDistributionList()
	{
		return distributionList;
	}

	public void setDistributionList(boolean distributionList)
	{
		this.distributionList = distributionList;
	}

	public Collection<String> getAliases()
	{
		return aliases;
	}

	public void setAliases(Collection<String> aliases)
	{
		this.aliases = aliases;
	}

	public Collection<String> getMembers()
	{
		return members;
	}

	public void setMembers(Collection<String> members)
	{
		this.members = members;
	}
}
