package com.fenmeto.everymail.journal.web.domain;

import com.fenmeto.everymail.journal.domain.DomainObject;
import com.fenmeto.everymail.journal.web.interfaces.ITransferAuthServer;
import com.fenmeto.everymail.journal.web.util.WebUtils;

import org.apache.commons.httpclient.URIException;

/**
 * The archive server messages, users and contacts are transferred to. It carries its own
 * credentials (authUser/authPass), so it serves as both the server and the authentication.
 */
public class ArchiveServer extends DomainObject implements ITransferAuthServer {

	private static final long serialVersionUID = -2094863540196815318L;

	private String name;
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

	/**
	 * The schedule of transfer rates, the other side of TransferSchedule.archiveServer.
	 */
	private TransferSchedule transferSchedule;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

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

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getAuthUser() {
		return authUser;
	}

	public void setAuthUser(String authUser) {
		this.authUser = authUser;
	}

	public String getAuthPass() {
		return authPass;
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

	public TransferSchedule getTransferSchedule() {
		return transferSchedule;
	}

	public void setTransferSchedule(TransferSchedule transferSchedule) {
		this.transferSchedule = transferSchedule;
	}

	/**
	 * The archive server logs in with its own credentials.
	 */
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

	/**
	 * @return the URL built from protocol, host, port and entry by WebUtils.buildURL.
	 */
	public String getUrl() {
		try {
			return WebUtils.buildURL(this).toString();
		} catch (URIException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * No result processor is kept for the archive server.
	 */
	public IResultProcessor maybeGetResultProcessor() {
		return null;
	}

}
