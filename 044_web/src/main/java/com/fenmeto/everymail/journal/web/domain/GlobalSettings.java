/*
 * Holds application-wide settings for a domain. These cover intervals, start times and status text
 * for directory, journal, mail server, contact, import and domain-list sync, plus archive cut-off
 * dates, LDAP filters, transfer retry limits, purge ages and message-header names. Every method
 * only gets or sets a field, so defaults come solely from the field initialisers. The class owns
 * the list side of the ExcludedFolder link, and each entry points back through its own
 * globalSettings field.
 */
package com.fenmeto.everymail.journal.web.domain;

import com.fenmeto.everymail.journal.domain.DomainObject;
import com.fenmeto.everymail.journal.web.annotations.Clob;

import java.util.Date;
import java.util.List;

public class GlobalSettings extends DomainObject {

	private static final long serialVersionUID = 6350785473713837478L;
	
	/**
	 * Null until set; no format is checked here.
	 */
	private String domain;
	/**
	 * Interval fields have no initialiser and start at 0. No unit is fixed in this class, and
	 * nothing here rejects zero or negative values.
	 */
	private long ldapSynchronizeInterval;
	private long journalSynchronizeInterval;
	private long mailServerSynchronizeInterval;
	private long contactSynchronizeInterval;
	private long importSynchronizeInterval;
	/**
	 * Start dates default to null. Each pairs by name with an interval and a status field, for
	 * example ldapSynchronizeStart with ldapSynchronizeInterval and directorySyncStatus.
	 */
	private Date ldapSynchronizeStart;
	private Date journalSynchronizeStart;
	private Date mailServerSynchronizeStart;
	private Date contactSynchronizeStart;
	private Date importSynchronizeStart;
	/**
	 * Status values are free text with no enum or validation, and stay null until something writes
	 * one.
	 */
	private String directorySyncStatus;
	private String journalSyncStatus;
	private String mailSyncStatus;
	private String contactSyncStatus;
	private String importSyncStatus;
	/**
	 * Three separate cut-off dates, all null by default. Nothing here orders them or checks the
	 * inbound and outbound dates against the all-messages date.
	 */
	private Date archiveAllBeforeDate;
	private Date archiveInboundBeforeDate;
	private Date archiveOutboundBeforeDate;
	/**
	 * Null until set, and stored independently of domainListSynchronizeInterval, which starts at
	 * 0.
	 */
	private Date lastDomainSyncDate;
	private long domainListSynchronizeInterval;
	
	/**
	 * The only field carrying the Clob annotation. It holds the whole domain list as a single
	 * String rather than a collection.
	 */
	@Clob
	private String archiveServerDomainList;
	
	/**
	 * Null until set. The getter returns the stored list itself, so edits made through it change
	 * this object.
	 */
	private List<ExcludedFolder> excludedFolders;
	/**
	 * A standard LDAP search filter that matches entries whose objectClass is user and that have
	 * any mail value.
	 */
	private String ldapQuery = "(&(objectClass=user)(mail=*))";
	/**
	 * Same shape as ldapQuery, but it matches entries whose objectClass is distribution-list.
	 */
	private String distiQuery = "(&(objectClass=distribution-list)(mail=*))";
	/**
	 * Defaults to a 1-minute delay and 10 attempts. Both are plain ints stored as given.
	 */
	private int transferAttemptDelayMinutes = 1;
	private int maxTransferAttempts = 10;
	/**
	 * Starts at 1.0 and is stored as a float.
	 */
	private float version = 1.0f;
	/**
	 * Message purge age defaults to 30 days and journal purge age to 7 days.
	 */
	private int messagePurgeDays = 30;
	private int journalPurgeDays = 7;
	/**
	 * These switches default to false, except statusReportingOn, which defaults to true.
	 */
	private boolean messageIdDuplicate = false;
	private boolean autoCreateUsers = false;
	private boolean autoActivateUsers = false;
	private boolean emailSystemMessages =  false;
	private boolean markSystemMessageAsRead = false; 
	/**
	 * The wait below defaults to 300000 ms, which is 300 × 1000.
	 */
	private boolean statusReportingOn = true;
	// five minutes in milliseconds
	private long statusReportWait = 300000L;
	/**
	 * Null by default; setTransferPath stores the given string unchanged.
	 */
	private String transferPath;
	/**
	 * A header name with no default, unlike mrProcessedTimeHeader, which starts as
	 * "X-MR-Processed".
	 */
	private String mrHeader;
	private String mrProcessedTimeHeader = "X-MR-Processed";
	/**
	 * Has no initialiser, so it is 0 days until set.
	 */
	private int headerCheckDays;
	
	public String getDomain() {
		return domain;
	}
	
	public void setDomain(String domain) {
		this.domain = domain;
	}
	
	public long getLdapSynchronizeInterval() {
		return ldapSynchronizeInterval;
	}
	
	public void setLdapSynchronizeInterval(long ldapSynchronizeInterval) {
		this.ldapSynchronizeInterval = ldapSynchronizeInterval;
	}

	public String getDirectorySyncStatus() {
		return directorySyncStatus;
	}

	public void setDirectorySyncStatus(String directorySyncStatus) {
		this.directorySyncStatus = directorySyncStatus;
	}

	public String getJournalSyncStatus() {
		return journalSyncStatus;
	}

	public void setJournalSyncStatus(String journalSyncStatus) {
		this.journalSyncStatus = journalSyncStatus;
	}

	public Date getArchiveAllBeforeDate() {
		return archiveAllBeforeDate;
	}
	
	public void setArchiveAllBeforeDate(Date archiveAllBeforeDate) {
		this.archiveAllBeforeDate = archiveAllBeforeDate;
	}

	public Date getArchiveInboundBeforeDate() {
		return archiveInboundBeforeDate;
	}
	
	public void setArchiveInboundBeforeDate(Date archiveInboundBeforeDate) {
		this.archiveInboundBeforeDate = archiveInboundBeforeDate;
	}

	public Date getArchiveOutboundBeforeDate() {
		return archiveOutboundBeforeDate;
	}
	
	public void setArchiveOutboundBeforeDate(Date archiveOutboundBeforeDate) {
		this.archiveOutboundBeforeDate = archiveOutboundBeforeDate;
	}
	
	public long getJournalSynchronizeInterval() {
		return journalSynchronizeInterval;
	}
	
	public void setJournalSynchronizeInterval(long journalSynchronizeInterval) {
		this.journalSynchronizeInterval = journalSynchronizeInterval;
	}
	
	public long getMailServerSynchronizeInterval() {
		return mailServerSynchronizeInterval;
	}
	
	public void setMailServerSynchronizeInterval(long mailServerSynchronizeInterval) {
		this.mailServerSynchronizeInterval = mailServerSynchronizeInterval;
	}
	
	public String getMailSyncStatus() {
		return mailSyncStatus;
	}
	
	public void setMailSyncStatus(String mailSyncStatus) {
		this.mailSyncStatus = mailSyncStatus;
	}

	public List<ExcludedFolder> getExcludedFolders() {
		return excludedFolders;
	}

	public void setExcludedFolders(List<ExcludedFolder> excludedFolders) {
		this.excludedFolders = excludedFolders;
	}

	/**
	 * Returns the user filter above unless a setter has replaced it; null is accepted by the
	 * setter.
	 */
	public String getLdapQuery() {
		return ldapQuery;
	}

	public void setLdapQuery(String ldapQuery) {
		this.ldapQuery = ldapQuery;
	}

	public int getMaxTransferAttempts() {
		return maxTransferAttempts;
	}

	public void setMaxTransferAttempts(int maxTransferAttempts) {
		this.maxTransferAttempts = maxTransferAttempts;
	}
	
	public float getVersion() {
		return version;
	}

	public void setVersion(float version) {
		this.version = version;
	}

	public int getTransferAttemptDelayMinutes() {
		return transferAttemptDelayMinutes;
	}

	public void setTransferAttemptDelayMinutes(int transferAttemptDelayMinutes) {
		this.transferAttemptDelayMinutes = transferAttemptDelayMinutes;
	}
	
	public Date getLastDomainSyncDate() {
		return lastDomainSyncDate;
	}

	public void setLastDomainSyncDate(Date lastDomainSyncDate) {
		this.lastDomainSyncDate = lastDomainSyncDate;
	}

	public String getArchiveServerDomainList() {
		return archiveServerDomainList;
	}

	public void setArchiveServerDomainList(String archiveServerDomainList) {
		this.archiveServerDomainList = archiveServerDomainList;
	}

	public long getDomainListSynchronizeInterval() {
		return domainListSynchronizeInterval;
	}

	public void setDomainListSynchronizeInterval(long domainListSynchronizeInterval) {
		this.domainListSynchronizeInterval = domainListSynchronizeInterval;
	}

	public int getJournalPurgeDays() {
		return journalPurgeDays;
	}

	public void setJournalPurgeDays(int journalPurgeDays) {
		this.journalPurgeDays = journalPurgeDays;
	}


	public int getMessagePurgeDays() {
		return messagePurgeDays;
	}


	public void setMessagePurgeDays(int messagePurgeDays) {
		this.messagePurgeDays = messagePurgeDays;
	}

	public boolean isMessageIdDuplicate() {
		return messageIdDuplicate;
	}

	public void setMessageIdDuplicate(boolean messageIdDuplicate) {
		this.messageIdDuplicate = messageIdDuplicate;
	}

	public boolean isAutoActivateUsers() {
		return autoActivateUsers;
	}

	public void setAutoActivateUsers(boolean autoActivateUsers) {
		this.autoActivateUsers = autoActivateUsers;
	}

	public boolean isAutoCreateUsers() {
		return autoCreateUsers;
	}

	public void setAutoCreateUsers(boolean autoCreateUsers) {
		this.autoCreateUsers = autoCreateUsers;
	}

	public boolean isStatusReportingOn() {
		return statusReportingOn;
	}

	public void setStatusReportingOn(boolean statusReportingOn) {
		this.statusReportingOn = statusReportingOn;
	}

	public long getStatusReportWait() {
		return statusReportWait;
	}

	public void setStatusReportWait(long statusReportWait) {
		this.statusReportWait = statusReportWait;
	}

	public Date getJournalSynchronizeStart() {
		return journalSynchronizeStart;
	}

	public void setJournalSynchronizeStart(Date journalSynchronizeStart) {
		this.journalSynchronizeStart = journalSynchronizeStart;
	}

	public Date getLdapSynchronizeStart() {
		return ldapSynchronizeStart;
	}

	public void setLdapSynchronizeStart(Date ldapSynchronizeStart) {
		this.ldapSynchronizeStart = ldapSynchronizeStart;
	}

	public Date getMailServerSynchronizeStart() {
		return mailServerSynchronizeStart;
	}

	public void setMailServerSynchronizeStart(Date mailServerSynchronizeStart) {
		this.mailServerSynchronizeStart = mailServerSynchronizeStart;
	}

	public String getDistiQuery() {
		return distiQuery;
	}

	public void setDistiQuery(String distiQuery) {
		this.distiQuery = distiQuery;
	}

	public Date getContactSynchronizeStart() {
		return contactSynchronizeStart;
	}

	/**
	 * The parameter name differs from the field, but the value lands in contactSynchronizeStart.
	 */
	public void setContactSynchronizeStart(Date contactServerSynchronizeStart) {
		this.contactSynchronizeStart = contactServerSynchronizeStart;
	}

	public long getContactSynchronizeInterval() {
		return contactSynchronizeInterval;
	}

	public void setContactSynchronizeInterval(long contactSynchronizeInterval) {
		this.contactSynchronizeInterval = contactSynchronizeInterval;
	}

	public String getContactSyncStatus() {
		return contactSyncStatus;
	}

	public void setContactSyncStatus(String contactSyncStatus) {
		this.contactSyncStatus = contactSyncStatus;
	}

	public long getImportSynchronizeInterval() {
		return importSynchronizeInterval;
	}

	public void setImportSynchronizeInterval(long importSynchronizeInterval) {
		this.importSynchronizeInterval = importSynchronizeInterval;
	}

	public Date getImportSynchronizeStart() {
		return importSynchronizeStart;
	}

	public void setImportSynchronizeStart(Date importSynchronizeStart) {
		this.importSynchronizeStart = importSynchronizeStart;
	}

	public String getImportSyncStatus() {
		return importSyncStatus;
	}

	public void setImportSyncStatus(String importSyncStatus) {
		this.importSyncStatus = importSyncStatus;
	}

	public boolean isEmailSystemMessages() {
		return emailSystemMessages;
	}

	public void setEmailSystemMessages(boolean emailSystemMessages) {
		this.emailSystemMessages = emailSystemMessages;
	}

	public boolean isMarkSystemMessageAsRead() {
		return markSystemMessageAsRead;
	}

	public void setMarkSystemMessageAsRead(boolean markSystemMessageAsRead) {
		this.markSystemMessageAsRead = markSystemMessageAsRead;
	}

	public String getTransferPath() {
		return transferPath;
	}

	/**
	 * The parameter name differs from the field, but the value lands in transferPath.
	 */
	public void setTransferPath(String tempPathLocation) {
		this.transferPath = tempPathLocation;
	}

	public String getMrHeader() {
		return mrHeader;
	}

	public void setMrHeader(String mrHeader) {
		this.mrHeader = mrHeader;
	}

	public int getHeaderCheckDays() {
		return headerCheckDays;
	}

	public void setHeaderCheckDays(int headerCheckDays) {
		this.headerCheckDays = headerCheckDays;
	}

	public String getMrProcessedTimeHeader() {
		return mrProcessedTimeHeader;
	}

	/**
	 * Replaces the "X-MR-Processed" default; null is accepted.
	 */
	public void setMrProcessedTimeHeader(String mrProcessedTimeHeader) {
		this.mrProcessedTimeHeader = mrProcessedTimeHeader;
	}

}
