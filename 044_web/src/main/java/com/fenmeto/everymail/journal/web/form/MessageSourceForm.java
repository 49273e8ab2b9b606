package com.fenmeto.everymail.journal.web.form;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * The request for a message source: the message id, whether to download it, and the mail server
 * credentials to read it with when the store asks for them.
 */
public class MessageSourceForm extends BaseForm
{
	private static final long serialVersionUID = 374613779578376997L;

	private String messageId;
	private String download;
	private boolean savePassword;
	private String mailServerUsername;
	private String mailServerPassword;

	public String getMessageId()
	{
		return messageId;
	}

	public void setMessageId(String messageId)
	{
		this.messageId = messageId;
	}

	public String getDownload()
	{
		return download;
	}

	public void setDownload(String download)
	{
		this.download = download;
	}

	public boolean isSavePassword()
	{
		return savePassword;
	}

	public void setSavePassword(boolean savePassword)
	{
		this.savePassword = savePassword;
	}

	public String getMailServerUsername()
	{
		return mailServerUsername;
	}

	public void setMailServerUsername(String mailServerUsername)
	{
		this.mailServerUsername = mailServerUsername;
	}

	public String getMailServerPassword()
	{
		return mailServerPassword;
	}

	public void setMailServerPassword(String mailServerPassword)
	{
		this.mailServerPassword = mailServerPassword;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request)
	{
		super.reset(mapping, request);
		savePassword = false;
	}
}
