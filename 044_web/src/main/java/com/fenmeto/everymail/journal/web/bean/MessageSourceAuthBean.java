package com.fenmeto.everymail.journal.web.bean;

import java.io.Serializable;

/**
 * The mail server credentials used to read a message source, kept in the session when the admin
 * asks for them to be saved.
 */
public class MessageSourceAuthBean implements Serializable {
	private static final long serialVersionUID = -2290436815567470185L;

	private String username;
	private String password;

	public MessageSourceAuthBean() {
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
