package com.fenmeto.everymail.journal.web.form;

import com.fenmeto.everymail.journal.config.ServiceSettings;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * Struts form bean for the global settings page. Bean property names come from the getX, isX and
 * setX accessors, not from field or parameter names, so page property names must match the
 * accessors.
 */
public class GlobalSettingsForm extends BaseForm
{

	/**
	 * Fixed so a form held in a session still deserializes while its fields stay compatible.
	 * Change it when the fields change in an incompatible way.
	 */
	private static final long serialVersionUID = -2237331149954770570L;
	private String ldapQuery;
	private boolean messageIdDuplicate;
	private int journalPurgeDays;
	/**
	 * The four synchronize intervals are kept as submitted. Nothing here rejects zero or negative
	 * values, and whatever reads them decides the unit.
	 */
	private long ldapSynchronizeInterval;
	private long journalSynchronizeInterval;
	private long mailServerSynchronizeInterval;
	private long contactSynchronizeInterval;
	/**
	 * Each of the four schedules (LDAP, journal, mail server, contact) is entered as four strings:
	 * hour, minute, AM/PM and a today/tomorrow choice. They are held as raw text and are not
	 * parsed or checked here, so null, empty or out-of-range values pass through to whatever
	 * builds the start time.
	 */
	private String ldapSynchronizeStartHour;
	private String ldapSynchronizeStartMinute;
	private String ldapSynchronizeStartAMPM;
	/**
	 * The LDAP entry breaks the naming pattern. Its bean property is
	 * ldapServerSynchronizeStartTodayTomorrow, not ldapSynchronizeStartTodayTomorrow, so the page
	 * must use that name.
	 */
	private String ldapServerSynchronizeStartTodayTomorrow;
	private String journalSynchronizeStartHour;
	private String journalSynchronizeStartMinute;
	private String journalSynchronizeStartAMPM;
	private String journalSynchronizeStartTodayTomorrow;
	private String mailServerSynchronizeStartHour;
	private String mailServerSynchronizeStartMinute;
	private String mailServerSynchronizeStartAMPM;
	private String mailServerSynchronizeStartTodayTomorrow;
	private String contactSynchronizeStartHour;
	private String contactSynchronizeStartMinute;
	private String contactSynchronizeStartAMPM;
	private String contactSynchronizeStartTodayTomorrow;
	/**
	 * Starts as the name of ServiceSettings.LogLevel.NORMAL, so a new form shows that level. The
	 * setter takes any string, and this class does not check that it names a LogLevel.
	 */
	private String logLevel = ServiceSettings.LogLevel.NORMAL.name();
	private String transferPath;
	private String mrHeader;
	private int headerCheckDays;
	private boolean statusReportingOn;
	/**
	 * This default holds only until a request supplies a value. reset does not restore it, so a
	 * form kept between requests keeps the last submitted wait.
	 */
	private long statusReportWait = 300000;
	
	/**
	 * @return the journalSynchronizeInterval
	 */
	public long getJournalSynchronizeInterval()
	{
		return journalSynchronizeInterval;
	}

	/**
	 * @param journalSynchronizeInterval the journalSynchronizeInterval to set
	 */
	public void setJournalSynchronizeInterval(long journalSynchronizeInterval)
	{
		this.journalSynchronizeInterval = journalSynchronizeInterval;
	}

	/**
	 * @return the ldapQuery
	 */
	public String getLdapQuery()
	{
		return ldapQuery;
	}

	/**
	 * @param ldapQuery the ldapQuery to set
	 */
	public void setLdapQuery(String ldapQuery)
	{
		this.ldapQuery = ldapQuery;
	}

	/**
	 * @return the ldapSynchronizeInterval
	 */
	public long getLdapSynchronizeInterval()
	{
		return ldapSynchronizeInterval;
	}

	/**
	 * @param ldapSynchronizeInterval the ldapSynchronizeInterval to set
	 */
	public void setLdapSynchronizeInterval(long ldapSynchronizeInterval)
	{
		this.ldapSynchronizeInterval = ldapSynchronizeInterval;
	}

	/**
	 * @return the mailServerSynchronizeInterval
	 */
	public long getMailServerSynchronizeInterval()
	{
		return mailServerSynchronizeInterval;
	}

	/**
	 * @param mailServerSynchronizeInterval the mailServerSynchronizeInterval to set
	 */
	public void setMailServerSynchronizeInterval(long mailServerSynchronizeInterval)
	{
		this.mailServerSynchronizeInterval = mailServerSynchronizeInterval;
	}

	/**
	 * @return the messageIdDuplicate
	 */
	public boolean isMessageIdDuplicate()
	{
		return messageIdDuplicate;
	}

	/**
	 * @param messageIdDuplicate the messageIdDuplicate to set
	 */
	public void setMessageIdDuplicate(boolean messageIdDuplicate)
	{
		this.messageIdDuplicate = messageIdDuplicate;
	}

	/**
	 * @return the journalPurgeDays
	 */
	public int getJournalPurgeDays()
	{
		return journalPurgeDays;
	}

	/**
	 * @param journalPurgeDays the journalPurgeDays to set
	 */
	public void setJournalPurgeDays(int journalPurgeDays)
	{
		this.journalPurgeDays = journalPurgeDays;
	}

	/**
	 * @return the statusReportingOn
	 */
	public boolean isStatusReportingOn()
	{
		return statusReportingOn;
	}

	/**
	 * @param statusReportingOn the statusReportingOn to set
	 */
	public void setStatusReportingOn(boolean statusReportingOn)
	{
		this.statusReportingOn = statusReportingOn;
	}

	/**
	 * @return the statusReportWait
	 */
	public long getStatusReportWait()
	{
		return statusReportWait;
	}

	/**
	 * @param statusReportWait the statusReportWait to set
	 */
	public void setStatusReportWait(long statusReportWait)
	{
		this.statusReportWait = statusReportWait;
	}

	/**
	 * @return the journalSynchronizeStartAMPM
	 */
	public String getJournalSynchronizeStartAMPM()
	{
		return journalSynchronizeStartAMPM;
	}

	/**
	 * @param journalSynchronizeStartAMPM the journalSynchronizeStartAMPM to set
	 */
	public void setJournalSynchronizeStartAMPM(String journalSynchronizeStartAMPM)
	{
		this.journalSynchronizeStartAMPM = journalSynchronizeStartAMPM;
	}

	/**
	 * @return the journalSynchronizeStartHour
	 */
	public String getJournalSynchronizeStartHour()
	{
		return journalSynchronizeStartHour;
	}

	/**
	 * @param journalPeriodicSynchronizeStartHour the journalSynchronizeStartHour to set
	 */
	public void setJournalSynchronizeStartHour(
			String journalPeriodicSynchronizeStartHour)
	{
		// The parameter names in this setter and the journal minute and today/tomorrow setters
		// differ from their fields. The bean properties still follow the accessor names, such as
		// journalSynchronizeStartHour.
		this.journalSynchronizeStartHour = journalPeriodicSynchronizeStartHour;
	}

	/**
	 * @return the journalSynchronizeStartMinute
	 */
	public String getJournalSynchronizeStartMinute()
	{
		return journalSynchronizeStartMinute;
	}

	/**
	 * @param journalPeriodicSynchronizeStartMinute the journalSynchronizeStartMinute to set
	 */
	public void setJournalSynchronizeStartMinute(
			String journalPeriodicSynchronizeStartMinute)
	{
		this.journalSynchronizeStartMinute = journalPeriodicSynchronizeStartMinute;
	}

	/**
	 * @return the ldapSynchronizeStartAMPM
	 */
	public String getLdapSynchronizeStartAMPM()
	{
		return ldapSynchronizeStartAMPM;
	}

	/**
	 * @param ldapSynchronizeStartAMPM the ldapSynchronizeStartAMPM to set
	 */
	public void setLdapSynchronizeStartAMPM(String ldapSynchronizeStartAMPM)
	{
		this.ldapSynchronizeStartAMPM = ldapSynchronizeStartAMPM;
	}

	/**
	 * @return the ldapSynchronizeStartHour
	 */
	public String getLdapSynchronizeStartHour()
	{
		return ldapSynchronizeStartHour;
	}

	/**
	 * @param ldapSynchronizeStartHour the ldapSynchronizeStartHour to set
	 */
	public void setLdapSynchronizeStartHour(String ldapSynchronizeStartHour)
	{
		this.ldapSynchronizeStartHour = ldapSynchronizeStartHour;
	}

	/**
	 * @return the ldapSynchronizeStartMinute
	 */
	public String getLdapSynchronizeStartMinute()
	{
		return ldapSynchronizeStartMinute;
	}

	/**
	 * @param ldapSynchronizeStartMinute the ldapSynchronizeStartMinute to set
	 */
	public void setLdapSynchronizeStartMinute(String ldapSynchronizeStartMinute)
	{
		this.ldapSynchronizeStartMinute = ldapSynchronizeStartMinute;
	}

	/**
	 * @return the mailServerSynchronizeStartAMPM
	 */
	public String getMailServerSynchronizeStartAMPM()
	{
		return mailServerSynchronizeStartAMPM;
	}

	/**
	 * @param mailServerSynchronizeStartAMPM the mailServerSynchronizeStartAMPM to set
	 */
	public void setMailServerSynchronizeStartAMPM(
			String mailServerSynchronizeStartAMPM)
	{
		this.mailServerSynchronizeStartAMPM = mailServerSynchronizeStartAMPM;
	}

	/**
	 * @return the mailServerSynchronizeStartHour
	 */
	public String getMailServerSynchronizeStartHour()
	{
		return mailServerSynchronizeStartHour;
	}

	/**
	 * @param mailServerSynchronizeStartHour the mailServerSynchronizeStartHour to set
	 */
	public void setMailServerSynchronizeStartHour(
			String mailServerSynchronizeStartHour)
	{
		this.mailServerSynchronizeStartHour = mailServerSynchronizeStartHour;
	}

	/**
	 * @return the mailServerSynchronizeStartMinute
	 */
	public String getMailServerSynchronizeStartMinute()
	{
		return mailServerSynchronizeStartMinute;
	}

	/**
	 * @param mailServerSynchronizeStartMinute the mailServerSynchronizeStartMinute to set
	 */
	public void setMailServerSynchronizeStartMinute(
			String mailServerSynchronizeStartMinute)
	{
		this.mailServerSynchronizeStartMinute = mailServerSynchronizeStartMinute;
	}

	/**
	 * @return the journalSynchronizeStartTodayTomorrow
	 */
	public String getJournalSynchronizeStartTodayTomorrow()
	{
		return journalSynchronizeStartTodayTomorrow;
	}

	/**
	 * @param journalServerSynchronizeStartTodayTomorrow the journalSynchronizeStartTodayTomorrow to set
	 */
	public void setJournalSynchronizeStartTodayTomorrow(
			String journalServerSynchronizeStartTodayTomorrow)
	{
		this.journalSynchronizeStartTodayTomorrow = journalServerSynchronizeStartTodayTomorrow;
	}

	/**
	 * @return the ldapServerSynchronizeStartTodayTomorrow
	 */
	public String getLdapServerSynchronizeStartTodayTomorrow()
	{
		return ldapServerSynchronizeStartTodayTomorrow;
	}

	/**
	 * @param ldapServerSynchronizeStartTodayTomorrow the ldapServerSynchronizeStartTodayTomorrow to set
	 */
	public void setLdapServerSynchronizeStartTodayTomorrow(
			String ldapServerSynchronizeStartTodayTomorrow)
	{
		this.ldapServerSynchronizeStartTodayTomorrow = ldapServerSynchronizeStartTodayTomorrow;
	}

	/**
	 * @return the mailServerSynchronizeStartTodayTomorrow
	 */
	public String getMailServerSynchronizeStartTodayTomorrow()
	{
		return mailServerSynchronizeStartTodayTomorrow;
	}

	/**
	 * @param mailServerSynchronizeStartTodayTomorrow the mailServerSynchronizeStartTodayTomorrow to set
	 */
	public void setMailServerSynchronizeStartTodayTomorrow(
			String mailServerSynchronizeStartTodayTomorrow)
	{
		this.mailServerSynchronizeStartTodayTomorrow = mailServerSynchronizeStartTodayTomorrow;
	}

	/**
	 * @return the contactSynchronizeInterval
	 */
	public long getContactSynchronizeInterval()
	{
		return contactSynchronizeInterval;
	}

	/**
	 * @param contactSynchronizeInterval the contactSynchronizeInterval to set
	 */
	public void setContactSynchronizeInterval(long contactSynchronizeInterval)
	{
		this.contactSynchronizeInterval = contactSynchronizeInterval;
	}

	/**
	 * @return the contactSynchronizeStartAMPM
	 */
	public String getContactSynchronizeStartAMPM()
	{
		return contactSynchronizeStartAMPM;
	}

	/**
	 * @param contactSynchronizeStartAMPM the contactSynchronizeStartAMPM to set
	 */
	public void setContactSynchronizeStartAMPM(String contactSynchronizeStartAMPM)
	{
		this.contactSynchronizeStartAMPM = contactSynchronizeStartAMPM;
	}

	/**
	 * @return the contactSynchronizeStartHour
	 */
	public String getContactSynchronizeStartHour()
	{
		return contactSynchronizeStartHour;
	}

	/**
	 * @param contactSynchronizeStartHour the contactSynchronizeStartHour to set
	 */
	public void setContactSynchronizeStartHour(String contactSynchronizeStartHour)
	{
		this.contactSynchronizeStartHour = contactSynchronizeStartHour;
	}

	/**
	 * @return the contactSynchronizeStartMinute
	 */
	public String getContactSynchronizeStartMinute()
	{
		return contactSynchronizeStartMinute;
	}

	/**
	 * @param contactSynchronizeStartMinute the contactSynchronizeStartMinute to set
	 */
	public void setContactSynchronizeStartMinute(
			String contactSynchronizeStartMinute)
	{
		this.contactSynchronizeStartMinute = contactSynchronizeStartMinute;
	}

	/**
	 * @return the contactSynchronizeStartTodayTomorrow
	 */
	public String getContactSynchronizeStartTodayTomorrow()
	{
		return contactSynchronizeStartTodayTomorrow;
	}

	/**
	 * @param contactSynchronizeStartTodayTomorrow the contactSynchronizeStartTodayTomorrow to set
	 */
	public void setContactSynchronizeStartTodayTomorrow(
			String contactSynchronizeStartTodayTomorrow)
	{
		this.contactSynchronizeStartTodayTomorrow = contactSynchronizeStartTodayTomorrow;
	}

	/**
	 * @return the transferPath
	 */
	public String getTransferPath()
	{
		return transferPath;
	}

	/**
	 * @return the mrHeader
	 */
	public String getMrHeader()
	{
		return mrHeader;
	}

	/**
	 * @param mrHeader the mrHeader to set
	 */
	public void setMrHeader(String mrHeader)
	{
		this.mrHeader = mrHeader;
	}

	/**
	 * @param transferPath the transferPath to set
	 */
	public void setTransferPath(String transferPath)
	{
		this.transferPath = transferPath;
	}

	/**
	 * @return the logLevel
	 */
	public String getLogLevel()
	{
		return logLevel;
	}

	/**
	 * @param logLevel the logLevel to set
	 */
	public void setLogLevel(String logLevel)
	{
		this.logLevel = logLevel;
	}

	/**
	 * @return the headerCheckDays
	 */
	public int getHeaderCheckDays()
	{
		return headerCheckDays;
	}

	/**
	 * @param headerCheckDays the headerCheckDays to set
	 */
	public void setHeaderCheckDays(int headerCheckDays)
	{
		this.headerCheckDays = headerCheckDays;
	}

	/**
	 * Browsers send nothing for an unchecked checkbox. The two boolean flags are therefore cleared
	 * before Struts copies request values in, so a box left unticked ends up false rather than
	 * keeping its earlier value. Every other field keeps its value unless the request sends a new
	 * one.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request)
	{
		// The BaseForm reset runs first. The two flags below are then cleared on top of it.
		super.reset(mapping,request);
		messageIdDuplicate = false;
		statusReportingOn = false;
	}
	
	
}
