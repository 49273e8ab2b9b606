package com.fenmeto.everymail.journal.payload.payload;

import com.fenmeto.everymail.journal.payload.interfaces.IAuthenticatedPayload;
import com.fenmeto.everymail.journal.payload.interfaces.IPayload;

/**
 * Authentication payload; the base of every payload sent to the archive server. The field names
 * username and password are the names of the request parts that carry the credentials.
 */
public class AuthPayload extends AbstractPayload implements IAuthenticatedPayload
{
	private static final long serialVersionUID = 3094467130786390224L;

	private String username;
	private String password;

	@Override
	public String getCommand()
	{
		return IPayload.COMMAND_AUTH;
	}

	@Override
	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	@Override
	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}
}
