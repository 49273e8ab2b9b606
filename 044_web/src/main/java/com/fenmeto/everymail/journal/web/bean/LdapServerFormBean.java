/*
 * Holds the settings for one directory (LDAP) server as a form edits them, and also serves them
 * through the host and authenticator interfaces. Two static factories fill a new bean: valueOf
 * copies a stored LdapServer and its authenticators, and getDefault builds starting values from
 * the Exchange setup form. Several accessor pairs share one field. getDomain and
 * getDirectoryDomain both use directoryDomain, getHost and getDirectoryServerHost both use the
 * host field, and the username and password pairs work the same way. getPort, getGlobalPort and
 * getDirectoryServerPort all read one port, so a write through any of these names shows through
 * the others.
 */
package com.fenmeto.everymail.journal.web.bean;

import com.fenmeto.everymail.journal.web.domain.LdapServer;
import com.fenmeto.everymail.journal.web.form.ExchangeSetupForm;
import com.fenmeto.everymail.journal.web.interfaces.IAuthenticator;
import com.fenmeto.everymail.journal.web.interfaces.ILdapHost;
import com.fenmeto.util.EmptyUtil;

import java.io.Serializable;

public class LdapServerFormBean implements Serializable, ILdapHost,
		IAuthenticator {
	
	private static final long serialVersionUID = 3669192693484710739L;
	private String directoryServerLabel;
	private String directoryServerHost;
	private String directoryServerProtocol;
	private int directoryServerPort;
	private String directoryAuthenticatorId;
	private String directoryServerId;
	private String directoryUsername;
	private String directoryPassword;
	private String directoryDomain;
	/**
	 * Filled in valueOf from the server's own domain, apart from directoryDomain, which comes from
	 * the linked authenticator.
	 */
	private String customDirectoryDomain;
	private boolean directoryServerEnabled;
	/**
	 * valueOf sets this to true when the mail server's backup authenticator equals the server's
	 * domain authenticator; getDefault sets it to true when a username was entered.
	 */
	private boolean directoryLinkAuthenticator;
	/**
	 * Use domain of Directory Authenticator. This is useful when the mail
	 * server is on the same domain as the directory server.
	 **/
	private boolean useDirectoryAuthenticatorDomain;
	/**
	 * template used to query the ldap server
	 **/
	private String DN;
	
	public LdapServerFormBean() {
	}
	
	public String getDomain() {
		return directoryDomain;
	}
	
	public void setDomain(String domain) {
		this.directoryDomain = domain;
	}
	
	public String getPassword() {
		return directoryPassword;
	}
	
	public void setPassword(String password) {
		this.directoryPassword = password;
	}
	
	public String getUsername() {
		return directoryUsername;
	}
	
	public void setUsername(String username) {
		this.directoryUsername = username;
	}
	
	/**
	 * Returns the same port as getPort, because there is no separate global port field.
	 */
	public int getGlobalPort() {
		return this.directoryServerPort;
	}
	
	/**
	 * Always returns null, so callers get no root path from this bean.
	 */
	public String getRootPath() {
		return null;
	}
	
	public String getHost() {
		return this.directoryServerHost;
	}
	
	public void setHost(String host) {
		this.directoryServerHost = host;
	}
	
	public int getPort() {
		return this.directoryServerPort;
	}
	
	public void setPort(int port) {
		this.directoryServerPort = port;
	}
	
	public boolean isDirectoryLinkAuthenticator() {
		return directoryLinkAuthenticator;
	}
	
	public void setDirectoryLinkAuthenticator(boolean customDirectoryAuthenticator) {
		this.directoryLinkAuthenticator = customDirectoryAuthenticator;
	}
	
	public String getDirectoryAuthenticatorId() {
		return directoryAuthenticatorId;
	}
	
	public void setDirectoryAuthenticatorId(String directoryAuthenticatorId) {
		this.directoryAuthenticatorId = directoryAuthenticatorId;
	}
	
	public String getDirectoryDomain() {
		return directoryDomain;
	}
	
	public void setDirectoryDomain(String directoryDomain) {
		this.directoryDomain = directoryDomain;
	}
	
	public String getDirectoryPassword() {
		return directoryPassword;
	}
	
	public void setDirectoryPassword(String directoryPassword) {
		this.directoryPassword = directoryPassword;
	}
	
	public boolean isDirectoryServerEnabled() {
		return directoryServerEnabled;
	}
	
	public void setDirectoryServerEnabled(boolean directoryServerEnabled) {
		this.directoryServerEnabled = directoryServerEnabled;
	}
	
	public String getDirectoryServerHost() {
		return directoryServerHost;
	}
	
	public void setDirectoryServerHost(String directoryServerHost) {
		this.directoryServerHost = directoryServerHost;
	}
	
	public String getDirectoryServerId() {
		return directoryServerId;
	}
	
	public void setDirectoryServerId(String directoryServerId) {
		this.directoryServerId = directoryServerId;
	}
	
	public String getDirectoryServerLabel() {
		return directoryServerLabel;
	}
	
	public void setDirectoryServerLabel(String directoryServerLabel) {
		this.directoryServerLabel = directoryServerLabel;
	}
	
	public int getDirectoryServerPort() {
		return directoryServerPort;
	}
	
	public void setDirectoryServerPort(int directoryServerPort) {
		this.directoryServerPort = directoryServerPort;
	}
	
	public String getDirectoryServerProtocol() {
		return directoryServerProtocol;
	}
	
	public void setDirectoryServerProtocol(String directoryServerProtocol) {
		this.directoryServerProtocol = directoryServerProtocol;
	}
	
	public String getDirectoryUsername() {
		return directoryUsername;
	}
	
	public void setDirectoryUsername(String directoryUsername) {
		this.directoryUsername = directoryUsername;
	}
	
	public String getDN() {
		return DN;
	}
	
	public void setDN(String dn) {
		this.DN = dn;
	}
	
	public String getCustomDirectoryDomain() {
		return customDirectoryDomain;
	}
	
	public void setCustomDirectoryDomain(String customDirectoryDomain) {
		this.customDirectoryDomain = customDirectoryDomain;
	}
	
	public boolean isUseDirectoryAuthenticatorDomain() {
		return useDirectoryAuthenticatorDomain;
	}
	
	public void setUseDirectoryAuthenticatorDomain(boolean useDirectoryAuthenticatorDomain) {
		this.useDirectoryAuthenticatorDomain = useDirectoryAuthenticatorDomain;
	}
	
	/**
	 * Builds a form bean from a stored server. Plain fields are copied first, then the
	 * authenticator fields are filled, then the link flag and protocol. Any part the server lacks
	 * is left at its default: null, false or 0.
	 */
	public static LdapServerFormBean valueOf(LdapServer server) {
		LdapServerFormBean bean = new LdapServerFormBean();
		bean.setDirectoryServerId(server.getIdAsString());
		bean.setDirectoryServerLabel(server.getName());
		bean.setDirectoryServerEnabled(server.isActive());
		bean.setDirectoryServerHost(server.getHost());
		bean.setDirectoryServerPort(server.getPort());
		bean.setDN(server.getDN());
		bean.setCustomDirectoryDomain(server.getDomain());
		// True only when both the custom domain and DN are empty. For example, domain "corp" with
		// an empty DN gives false, and both empty gives true.
		bean
				.setUseDirectoryAuthenticatorDomain(EmptyUtil
						.isEmpty(bean.getCustomDirectoryDomain())
						&& EmptyUtil.isEmpty(bean.getDN()));
		// Without a domain authenticator, the authenticator id, domain, username and password all
		// stay null and the link flag stays false.
		if (server.getDomainAuthenticator() != null) {
			bean.setDirectoryAuthenticatorId(server.getDomainAuthenticator()
					.getIdAsString());
			bean.setDirectoryDomain(server.getDomainAuthenticator().getDomain());
			bean.setDirectoryUsername(server.getDomainAuthenticator()
					.getUsername());
			bean.setDirectoryPassword(server.getDomainAuthenticator()
					.getPassword());
			// The null checks guard the equals call. If there is no mail server or no backup
			// authenticator, the link flag keeps its default of false.
			if (server.getMailServer() != null && server.getMailServer().getBackupAuthenticator() != null) {
				if (server.getMailServer().getBackupAuthenticator().equals(
						server.getDomainAuthenticator())) {
					// When the two authenticators are equal, the backup authenticator's username,
					// password and domain overwrite the values set just above, so these writes
					// must come after them.
					bean.setDirectoryLinkAuthenticator(true);
					bean.setDirectoryUsername(server.getMailServer()
							.getBackupAuthenticator().getUsername());
					bean.setDirectoryPassword(server.getMailServer()
							.getBackupAuthenticator().getPassword());
					bean.setDirectoryDomain(server.getMailServer()
							.getBackupAuthenticator().getDomain());
				} else {
					bean.setDirectoryLinkAuthenticator(false);
				}
			}
		}
		// The protocol id is copied only when a protocol is set; otherwise it stays null.
		if (server.getProtocol() != null)
			bean.setDirectoryServerProtocol(server.getProtocol()
					.getIdAsString());
		return bean;
	}
	
	/**
	 * Starting values for a new directory server, taken from the Exchange setup form. The host is
	 * the mail server host, the port is 389 (the standard LDAP port), and the credentials come
	 * from the form's domain, username and password.
	 */
	public static LdapServerFormBean getDefault(ExchangeSetupForm form) {
		LdapServerFormBean bean = new LdapServerFormBean();
		bean.setDirectoryServerLabel("My Directory Server");
		bean.setDirectoryServerEnabled(true);
		bean.setDirectoryServerHost(form.getMailServerHost());
		bean.setDirectoryServerPort(389);
		// The link flag follows the username alone: a non-empty username gives true, and null or
		// empty gives false.
		if (EmptyUtil.isEmpty(form.getOtbUsername()) == false)
			bean.setDirectoryLinkAuthenticator(true);
		else
			bean.setDirectoryLinkAuthenticator(false);
		bean.setDirectoryServerProtocol("ACTIVE_DIRECTORY");
		bean.setDirectoryDomain(form.getOtbDomain());
		bean.setDirectoryUsername(form.getOtbUsername());
		bean.setDirectoryPassword(form.getOtbPassword());
		// Always true here, whereas valueOf works it out from the custom domain and DN.
		bean.setUseDirectoryAuthenticatorDomain(true);
		return bean;
	}
	
}
