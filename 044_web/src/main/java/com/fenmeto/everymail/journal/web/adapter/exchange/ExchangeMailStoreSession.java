package com.fenmeto.everymail.journal.web.adapter.exchange;

import com.fenmeto.everymail.journal.web.interfaces.IExchangeMailStoreHost;
import com.fenmeto.everymail.journal.web.interfaces.IExchangeMailStoreSession;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreAuthenticator;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreHost;

import org.apache.commons.httpclient.HttpClient;

/**
 * Session opened by a connect to an Exchange server: the host and the authenticator it was
 * opened with, the HTTP client, and the form-based login cookie when there is one.
 */
public class ExchangeMailStoreSession implements IExchangeMailStoreSession {

	private ExchangeMailStoreHost host;
	private ExchangeMailStoreAuthenticator authenticator;
	private HttpClient client;
	private String cookie;
	private boolean debug = false;

	public ExchangeMailStoreSession(ExchangeMailStoreHost host, ExchangeMailStoreAuthenticator authenticator) {
		this.host = host;
		this.authenticator = authenticator;
	}

	@Override
	public IExchangeMailStoreHost getExchangeHost() {
		return host;
	}

	@Override
	public IMailStoreHost getHost() {
		return host;
	}

	/**
	 * The authenticator itself, so callers can cast it back to read its credentials.
	 */
	@Override
	public IMailStoreAuthenticator getAuthenticator() {
		return authenticator;
	}

	@Override
	public HttpClient getClient() {
		return client;
	}

	@Override
	public void setClient(HttpClient client) {
		this.client = client;
	}

	@Override
	public String getCookie() {
		return cookie;
	}

	@Override
	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	@Override
	public boolean isDebug() {
		return debug;
	}

	@Override
	public void setDebug(boolean debug) {
		this.debug = debug;
	}
}
