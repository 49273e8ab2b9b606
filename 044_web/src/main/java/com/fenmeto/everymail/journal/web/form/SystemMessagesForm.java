package com.fenmeto.everymail.journal.web.form;

public class SystemMessagesForm extends BaseForm
{
	/** @serial */
	private static final long serialVersionUID = 4712177415784248069L;
	/**
	 * This form has no reset of its own. None of these three flags is set back to false before a
	 * request is applied, unlike the flags in the sibling forms.
	 */
	private boolean checkEnabled;
	private boolean emailMessages;
	private boolean markAsRead;

	/**
	 * @return the checkEnabled
	 */
	public boolean isCheckEnabled()
	{
		return checkEnabled;
	}
	/**
	 * @param checkEnabled the checkEnabled to set
	 */
	public void setCheckEnabled(boolean checkEnabled)
	{
		this.checkEnabled = checkEnabled;
	}
	/**
	 * @return the emailMessages
	 */
	public boolean isEmailMessages()
	{
		return emailMessages;
	}
	/**
	 * @param emailMessages the emailMessages to set
	 */
	public void setEmailMessages(boolean emailMessages)
	{
		this.emailMessages = emailMessages;
	}
	/**
	 * @return the markAsRead
	 */
	public boolean isMarkAsRead()
	{
		return markAsRead;
	}
	/**
	 * @param markAsRead the markAsRead to set
	 */
	public void setMarkAsRead(boolean markAsRead)
	{
		this.markAsRead = markAsRead;
	}
}
