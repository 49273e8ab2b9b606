package com.fenmeto.everymail.journal.payload.payload;

import com.fenmeto.everymail.journal.payload.interfaces.IPayload;

/**
 * A contact to store on the archive server under the mailbox of its owner.
 */
public class ContactPayload extends AuthPayload
{
	private static final long serialVersionUID = 6311917004915416527L;

	private String contactAddress;
	private String contactCompany;
	private String contactEmail;
	private String contactFax;
	private String contactMobile;
	private String contactName;
	private String contactPhone;
	private String mailbox;

	@Override
	public String getCommand()
	{
		return IPayload.COMMAND_CONTACT;
	}

	public String getContactAddress()
	{
		return contactAddress;
	}

	public void setContactAddress(String contactAddress)
	{
		this.contactAddress = contactAddress;
	}

	public String getContactCompany()
	{
		return contactCompany;
	}

	public void setContactCompany(String contactCompany)
	{
		this.contactCompany = contactCompany;
	}

	public String getContactEmail()
	{
		return contactEmail;
	}

	public void setContactEmail(String contactEmail)
	{
		this.contactEmail = contactEmail;
	}

	public String getContactFax()
	{
		return contactFax;
	}

	public void setContactFax(String contactFax)
	{
		this.contactFax = contactFax;
	}

	public String getContactMobile()
	{
		return contactMobile;
	}

	public void setContactMobile(String contactMobile)
	{
		this.contactMobile = contactMobile;
	}

	public String getContactName()
	{
		return contactName;
	}

	public void setContactName(String contactName)
	{
		this.contactName = contactName;
	}

	public String getContactPhone()
	{
		return contactPhone;
	}

	public void setContactPhone(String contactPhone)
	{
		this.contactPhone = contactPhone;
	}

	public String getMailbox()
	{
		return mailbox;
	}

	public void setMailbox(String mailbox)
	{
		this.mailbox = mailbox;
	}
}
