package com.fenmeto.everymail.journal.web.form;

/**
 * The admin login form, kept in the session as frmLogin: a user name and a password.
 */
public class LoginForm extends BaseForm
{
	private static final long serialVersionUID = 395108357766772754L;

	private String username;
	private String password;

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
