/*
 * Carries the mail settings for notifications (server, addresses and login) and the switches for
 * progress reports, error reports and system messages. The reset override clears all four switches
 * before each submit is applied, so an unticked box ends up false.
 */
package com.fenmeto.everymail.journal.web.form;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * The e-mail notification settings. Its properties carry the names and types of EmailNotification,
 * because the actions copy them both ways with BeanUtils; it has no id, so the copy never touches the entity id.
 */
public class EmailNotificationForm extends BaseForm
{
	private static final long serialVersionUID = 380144390494110407L;

	private String host;
	/**
	 * An int, so the posted value must be numeric for the form to fill.
	 */
	private int port;
	private String fromEmail;
	private String toEmail;
	private String ccEmail;
	private String username;
	private String password;
	private String domain;
	private boolean progressReportActive;
	/**
	 * A long without a unit in this class; the unit is whatever EmailNotification uses, since the
	 * values are copied by name.
	 */
	private long progressReportFrequency;
	private boolean errorReportActive;
	private boolean systemMessagesActive;
	private boolean systemMessagesAutoRead;

	public String getHost()
	{
		return host;
	}

	public void setHost(String host)
	{
		this.host = host;
	}

	public int getPort()
	{
		return port;
	}

	public void setPort(int port)
	{
		this.port = port;
	}

	public String getFromEmail()
	{
		return fromEmail;
	}

	public void setFromEmail(String fromEmail)
	{
		this.fromEmail = fromEmail;
	}

	public String getToEmail()
	{
		return toEmail;
	}

	public void setToEmail(String toEmail)
	{
		this.toEmail = toEmail;
	}

	public String getCcEmail()
	{
		return ccEmail;
	}

	public void setCcEmail(String ccEmail)
	{
		this.ccEmail = ccEmail;
	}

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getDomain()
	{
		return domain;
	}

	public void setDomain(String domain)
	{
		this.domain = domain;
	}

	public boolean isProgressReportActive()
	{
		return progressReportActive;
	}

	public void setProgressReportActive(boolean progressReportActive)
	{
		this.progressReportActive = progressReportActive;
	}

	public long getProgressReportFrequency()
	{
		return progressReportFrequency;
	}

	public void setProgressReportFrequency(long progressReportFrequency)
	{
		this.progressReportFrequency = progressReportFrequency;
	}

	public boolean isErrorReportActive()
	{
		return errorReportActive;
	}

	public void setErrorReportActive(boolean errorReportActive)
	{
		this.errorReportActive = errorReportActive;
	}

	public boolean isSystemMessagesActive()
	{
		return systemMessagesActive;
	}

	public void setSystemMessagesActive(boolean systemMessagesActive)
	{
		this.systemMessagesActive = systemMessagesActive;
	}

	public boolean isSystemMessagesAutoRead()
	{
		return systemMessagesAutoRead;
	}

	public void setSystemMessagesAutoRead(boolean systemMessagesAutoRead)
	{
		this.systemMessagesAutoRead = systemMessagesAutoRead;
	}

	/**
	 * Struts calls reset before it fills the form from the request. For example, if a user unticks
	 * error reports, the request carries no errorReportActive and the value stays false; without
	 * this reset, a form reused across requests would keep the old true.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request)
	{
		// Runs the base form's reset first so its own clearing still happens before the flags are
		// set.
		super.reset(mapping, request);
		// unticked checkboxes send nothing, so the flags start false on every submit
		progressReportActive = false;
		errorReportActive = false;
		systemMessagesActive = false;
		systemMessagesAutoRead = false;
	}
}
