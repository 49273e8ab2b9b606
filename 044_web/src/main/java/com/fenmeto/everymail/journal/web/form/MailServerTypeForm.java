package com.fenmeto.everymail.journal.web.form;

/**
 * Carries only the chosen mail server type id and has no reset of its own.
 */
public class MailServerTypeForm extends BaseForm
{

	private static final long serialVersionUID = -4665122703208982641L;
	private String mailServerTypeId;

	/**
	 * @return the mailServerTypeId
	 */
	public String getMailServerTypeId()
	{
		return mailServerTypeId;
	}

	/**
	 * @param mailServerTypeId the mailServerTypeId to set
	 */
	public void setMailServerTypeId(String mailServerTypeId)
	{
		this.mailServerTypeId = mailServerTypeId;
	}
}
