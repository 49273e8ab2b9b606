package com.fenmeto.everymail.journal.web.adapter.exchange;

import com.fenmeto.everymail.journal.web.interfaces.IExchangeMailStoreSession;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreContact;

import java.util.Date;

/**
 * Contact in an Exchange mail store. The path is the contact's href; every other value is a plain
 * field filled through the setters from one row of a contact search.
 */
public class ExchangeMailStoreContact extends ExchangeMailStoreItem implements IMailStoreContact {
	private String jobTitle;
	private String firstName;
	private String lastName;
	private String telephoneNumber;
	private String faxNumber;
	private String mobileNumber;
	private String emailAddress;
	private String companyName;
	private String businessAddress;
	private Date lastModifiedDate;

	public ExchangeMailStoreContact(IExchangeMailStoreSession session, String href) {
		super(session, href);
	}

	/**
	 * Declares no exception, as IContact asks.
	 */
	@Override
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * A contact read from the store is always offered for transfer.
	 */
	@Override
	public boolean isTransfer() {
		return true;
	}

	@Override
	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	@Override
	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	@Override
	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	@Override
	public String getTelephoneNumber() {
		return telephoneNumber;
	}

	public void setTelephoneNumber(String telephoneNumber) {
		this.telephoneNumber = telephoneNumber;
	}

	@Override
	public String getFaxNumber() {
		return faxNumber;
	}

	public void setFaxNumber(String faxNumber) {
		this.faxNumber = faxNumber;
	}

	@Override
	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	@Override
	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	@Override
	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	@Override
	public String getBusinessAddress() {
		return businessAddress;
	}

	public void setBusinessAddress(String businessAddress) {
		this.businessAddress = businessAddress;
	}

	@Override
	public Date getLastModifiedDate() {
		return lastModifiedDate;
	}

	public void setLastModifiedDate(Date lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}
}
