/*
 * Holds the username, password, domain, host and mailbox name used to log in to Exchange, and
 * builds NT credentials from them for the HTTP client.
 */
package com.fenmeto.everymail.journal.web.adapter.exchange;

import com.fenmeto.everymail.journal.web.interfaces.IAuthenticator;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreAuthenticator;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.NTCredentials;

public class ExchangeMailStoreAuthenticator implements IMailStoreAuthenticator {

	/**
	 * Built on the first getCredentials call and cached, so setter calls made after that do not
	 * change the credentials.
	 */
	NTCredentials credentials;
	private String host;
	private String username;
	private String password;
	private String domain;
	private String mailboxName;

	public ExchangeMailStoreAuthenticator() {
		super();
	}

	public ExchangeMailStoreAuthenticator(IAuthenticator authenticator,
			String host) {
		this.host = host;
		// A null source gives empty strings for every field except the host. A source that is not
		// an IMailStoreAuthenticator uses its username as the mailbox name.
		if (authenticator != null) {
			this.username = authenticator.getUsername();
			this.password = authenticator.getPassword();
			this.domain = authenticator.getDomain();
			if (authenticator instanceof IMailStoreAuthenticator)
				this.mailboxName = ((IMailStoreAuthenticator) authenticator)
						.getMailboxName();
			else
				this.mailboxName = authenticator.getUsername();
		} else {
			this.username = "";
			this.password = "";
			this.domain = "";
			this.mailboxName = "";
		}
	}

	public ExchangeMailStoreAuthenticator(String host, String username,
			String password, String domain) {
		// The mailbox name stays null here, so getMailboxName returns the username.
		this.setHost(host);
		this.setUsername(username);
		this.setPassword(password);
		this.setDomain(domain);
	}

	@Override
	public String getUsername() {
		return this.username;
	}

	@Override
	public String getPassword() {
		return this.password;
	}

	@Override
	public String getDomain() {
		return this.domain;
	}

	@Override
	public void setDomain(String domain) {
		this.domain = domain;
	}

	@Override
	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public void setUsername(String username) {
		this.username = username;
	}

	@Override
	public String getHost() {
		return this.host;
	}

	@Override
	public String getMailboxName() {
		return (this.mailboxName == null) ? this.username : this.mailboxName;
	}

	@Override
	public void setMailboxName(String mailboxName) {
		this.mailboxName = mailboxName;
	}

	@Override
	public void setHost(String host) {
		this.host = host;
	}

	public synchronized Credentials getCredentials() {

		// Because the method is synchronized, concurrent first calls still create only one
		// instance.
		if (credentials == null)
			credentials = new NTCredentials(username, password, host, domain);
		return credentials;
	}
}
