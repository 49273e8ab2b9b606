/*
 * Holds the connection settings for an Exchange server and turns them into an HttpURL or HttpsURL.
 * getUrl picks the scheme from the secure flag and fills in a default port, and buildPath joins
 * the connection string, mailbox and folder with single slashes before WebUtils.cleanURI is
 * applied. The form-based login settings are only stored here for callers to read.
 */
package com.fenmeto.everymail.journal.web.adapter.exchange;

import com.fenmeto.everymail.journal.web.interfaces.IExchangeMailStoreHost;
import com.fenmeto.everymail.journal.web.interfaces.IHttpHost;
import com.fenmeto.everymail.journal.web.util.WebUtils;
import com.fenmeto.util.EmptyUtil;

import java.io.UnsupportedEncodingException;

import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.HttpsURL;
import org.apache.commons.httpclient.URIException;

public class ExchangeMailStoreHost implements IExchangeMailStoreHost, IHttpHost {
	private String host;
	private String connectionString;
	/**
	 * -1 means unset; getUrl replaces it with the scheme default and keeps that value.
	 */
	private int port = -1;
	private String mailbox = "";
	private String folder = "";
	private boolean secure = false;
	private boolean formBasedAuth = false;
	private String formBasedAuthUri = "/exchweb/bin/auth/owaauth.dll";

	public ExchangeMailStoreHost() {

	}

	@Override
	public String toString() {
		// Shows host:port, so an unset port prints as -1 until getUrl has run.
		if (!EmptyUtil.isEmpty(host)) {
			return host + ":" + port;
		} else {
			return super.toString();
		}
	}

	public ExchangeMailStoreHost(String host, String connectionString) {
		this.host = host;
		this.connectionString = connectionString;
	}

	@Override
	public String getHost() {
		return host;
	}

	@Override
	public void setHost(String host) {
		this.host = host;
	}

	@Override
	public int getPort() {
		return port;
	}

	@Override
	public void setPort(int port) {
		this.port = port;
	}

	@Override
	public String getMailbox() {
		return mailbox;
	}

	@Override
	public void setMailbox(String path) {
		this.mailbox = path;
	}

	@Override
	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	@Override
	public boolean isSecure() {
		return secure;
	}

	@Override
	public void setSecure(boolean secure) {
		this.secure = secure;
	}

	@Override
	public boolean isSSL() {
		return this.isSecure();
	}

	public HttpURL getUrl() throws URIException, UnsupportedEncodingException {
		HttpURL url;
		String strUrl = buildPath();
		// With secure on and no port set the URL uses port 443, otherwise 80; the chosen port is
		// written back into the field.
		if (secure) {
			if (port == -1) {
				port = 443;
			}

			url = new HttpsURL(host, port, strUrl);
		} else {
			if (port == -1) {
				port = 80;
			}

			url = new HttpURL(host, port, strUrl);
		}

		return url;
	}

	@Override
	public String getConnectionString() {
		return connectionString;
	}

	@Override
	public void setConnectionString(String path) {
		this.connectionString = path;
	}

	private String buildPath() throws UnsupportedEncodingException {
		// connectionString must be set before this runs, as trim is called on it directly.
		String strUrl = connectionString.trim();
		if (!strUrl.startsWith("/")) {
			strUrl = "/" + strUrl;
		}

		// A slash is inserted only if neither side has one; connection "exchange", mailbox "user1"
		// and folder "Inbox" give "/exchange/user1/Inbox", and both empty defaults give
		// "/exchange/".
		if (mailbox != null) {
			if (!mailbox.startsWith("/") && !strUrl.endsWith("/")) {
				strUrl += "/";
			}
			strUrl += mailbox;
		}

		if (folder != null) {
			if (!folder.startsWith("/") && !strUrl.endsWith("/")) {
				strUrl += "/";
			}
			strUrl += folder;
		}

		strUrl = WebUtils.cleanURI(strUrl);
		return strUrl;
	}

	@Override
	public boolean isFormBasedAuth() {
		return formBasedAuth;
	}

	@Override
	public void setFormBasedAuth(boolean formBasedAuth) {
		this.formBasedAuth = formBasedAuth;
	}

	@Override
	public String getFormBasedAuthUri() {
		return formBasedAuthUri;
	}

	@Override
	public void setFormBasedAuthUri(String formBasedAuthUri) {
		this.formBasedAuthUri = formBasedAuthUri;
	}
}
