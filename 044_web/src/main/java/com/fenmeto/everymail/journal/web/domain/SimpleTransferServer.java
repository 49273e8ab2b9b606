package com.fenmeto.everymail.journal.web.domain;

import com.fenmeto.everymail.journal.web.interfaces.ITransferAuthServer;
import com.fenmeto.everymail.journal.web.util.WebUtils;

import org.apache.commons.httpclient.URIException;

/**
 * A transfer server and its credentials filled from request parameters, for testing a server
 * before it is saved. Never persisted.
 */
public class SimpleTransferServer implements ITransferAuthServer {

	private String host;
	private int port;
	private String entry;
	private boolean active;
	private String authUser;
	private String authPass;
	private boolean useProxy;
	private String proxyHost;
	private int proxyPort;
	private String proxyUser;
	private String proxyPass;
	private TransferProtocol protocol;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getEntry() {
		return entry;
	}

	public void setEntry(String entry) {
		this.entry = entry;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setAuthUser(String authUser) {
		this.authUser = authUser;
	}

	public void setAuthPass(String authPass) {
		this.authPass = authPass;
	}

	public boolean isUseProxy() {
		return useProxy;
	}

	public void setUseProxy(boolean useProxy) {
		this.useProxy = useProxy;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	public int getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}

	public String getProxyUser() {
		return proxyUser;
	}

	public void setProxyUser(String proxyUser) {
		this.proxyUser = proxyUser;
	}

	public String getProxyPass() {
		return proxyPass;
	}

	public void setProxyPass(String proxyPass) {
		this.proxyPass = proxyPass;
	}

	public TransferProtocol getProtocol() {
		return protocol;
	}

	public void setProtocol(TransferProtocol protocol) {
		this.protocol = protocol;
	}

	public String getUsername() {
		return authUser;
	}

	public String getPassword() {
		return authPass;
	}

	/**
	 * SSL unless the protocol is plain HTTP, as WebUtils.buildURL decides.
	 */
	public boolean isSSL() {
		return (protocol != null) && !TransferProtocol.HTTP.equals(protocol.getId());
	}

	public String getUrl() {
		try {
			return WebUtils.buildURL(this).toString();
		} catch (URIException e) {
			throw new IllegalStateException(e);
		}
	}

	public IResultProcessor maybeGetResultProcessor() {
		return null;
	}

}
