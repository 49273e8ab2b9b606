/*
 * Keeps the settings for sending notification emails: host, port and credentials, sender and
 * recipient addresses, and the switches and timing for progress and error reports. Each method
 * reads or writes one field. The linked DomainAuthenticator is held alongside this object's own
 * username and password fields, not in place of them.
 */
package com.fenmeto.everymail.journal.web.domain;

import com.fenmeto.everymail.journal.domain.DomainObject;

import java.util.Date;

public class EmailNotification extends DomainObject {

	private static final long serialVersionUID = 9105877936446014983L;

	private String host;
	/**
	 * Defaults to 25, the standard SMTP port, when no port is set.
	 */
	private int port = 25;
	private String fromEmail;
	private String toEmail;
	/**
	 * Optional copy address, null unless set.
	 */
	private String ccEmail;
	private String username;
	private String password;
	private String domain;
	/**
	 * Both report switches start off, so a fresh object has neither report enabled until a setter
	 * turns one on.
	 */
	private boolean progressReportActive = false;
	// one day in milliseconds
	private long progressReportFrequency = 86400000L;
	/**
	 * Null until set. The default frequency of 86400000 equals 24 × 60 × 60 × 1000.
	 */
	private Date progressReportLastRunDateTime;
	private boolean errorReportActive = false;
	/**
	 * Stored as the same reference given to setAuthenticator. Its credentials are independent of
	 * this object's username and password fields.
	 */
	private DomainAuthenticator authenticator;
	
	public EmailNotification() {}

	public String getCcEmail() {
		return ccEmail;
	}

	public void setCcEmail(String ccEmail) {
		this.ccEmail = ccEmail;
	}

	public boolean isErrorReportActive() {
		return errorReportActive;
	}

	public void setErrorReportActive(boolean errorReportActive) {
		this.errorReportActive = errorReportActive;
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

	public boolean isProgressReportActive() {
		return progressReportActive;
	}

	public void setProgressReportActive(boolean progressReportActive) {
		this.progressReportActive = progressReportActive;
	}

	public long getProgressReportFrequency() {
		return progressReportFrequency;
	}

	/**
	 * Accepts any long, including zero or negative, with no range check.
	 */
	public void setProgressReportFrequency(long progressReportFrequency) {
		this.progressReportFrequency = progressReportFrequency;
	}

	public String getToEmail() {
		return toEmail;
	}

	public void setToEmail(String toEmail) {
		this.toEmail = toEmail;
	}

	public Date getProgressReportLastRunDateTime() {
		return progressReportLastRunDateTime;
	}

	public void setProgressReportLastRunDateTime(Date progressReportLastRunDateTime) {
		this.progressReportLastRunDateTime = progressReportLastRunDateTime;
	}

	public String getFromEmail() {
		return fromEmail;
	}

	public void setFromEmail(String emailNotificationFromEmail) {
		this.fromEmail = emailNotificationFromEmail;
	}

	public DomainAuthenticator getAuthenticator() {
		return authenticator;
	}

	public void setAuthenticator(DomainAuthenticator authenticator) {
		this.authenticator = authenticator;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
