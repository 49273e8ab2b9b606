/*
 * Holds one contact's address-book fields for a mailbox, plus a flag saying whether it still waits
 * for transfer. Setters fill it field by field, and the IContact getters read the same fields
 * back. Two getters read fields under other names: getLastModifiedDate returns dateRecorded and
 * getDisplayName returns displayAs.
 */
package com.fenmeto.everymail.journal.web.domain;

import com.fenmeto.everymail.journal.domain.DomainObject;
import com.fenmeto.everymail.journal.web.interfaces.IContact;

import java.util.Date;

/**
 * A contact read from a mailbox's store, kept until it has been transferred to the archive
 * server.
 */
public class Contact extends DomainObject implements IContact {

	private static final long serialVersionUID = 7406716282369612454L;

	/**
	 * The owning mailbox; no getter reads it here, so it can only be set through this class.
	 */
	private Mailbox mailbox;
	/**
	 * Readers see this value through getLastModifiedDate, so setting it also changes what callers
	 * treat as the contact's last change.
	 */
	private Date dateRecorded;
	private String emailAddress;
	/**
	 * Written with setDisplayAs but read with getDisplayName. A bean tool that pairs properties by
	 * name therefore sees displayAs as write-only and displayName as read-only.
	 */
	private String displayAs;
	private String firstName;
	private String lastName;
	private String jobTitle;
	private String companyName;
	private String businessAddress;
	private String telephoneNumber;
	private String faxNumber;
	private String mobileNumber;

	/**
	 * Set while the contact still has to be transferred.
	 */
	private boolean transfer;

	public void setMailbox(Mailbox mailbox) {
		this.mailbox = mailbox;
	}

	public void setDateRecorded(Date dateRecorded) {
		this.dateRecorded = dateRecorded;
	}

	/**
	 * The date the contact was recorded.
	 */
	public Date getLastModifiedDate() {
		// Returns the recorded date under the name IContact asks for; no separate modification
		// date is kept.
		return dateRecorded;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	/**
	 * The name the store displays the contact as.
	 */
	public String getDisplayName() {
		// Reads displayAs, so a copy by property name from another bean fills this only through a
		// displayAs property.
		return displayAs;
	}

	public void setDisplayAs(String displayAs) {
		this.displayAs = displayAs;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getBusinessAddress() {
		return businessAddress;
	}

	public void setBusinessAddress(String businessAddress) {
		this.businessAddress = businessAddress;
	}

	public String getTelephoneNumber() {
		return telephoneNumber;
	}

	public void setTelephoneNumber(String telephoneNumber) {
		this.telephoneNumber = telephoneNumber;
	}

	public String getFaxNumber() {
		return faxNumber;
	}

	public void setFaxNumber(String faxNumber) {
		this.faxNumber = faxNumber;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public boolean isTransfer() {
		return transfer;
	}

	/**
	 * Clearing this flag is what marks the contact as done with transfer; the class itself never
	 * changes it.
	 */
	public void setTransfer(boolean transfer) {
		this.transfer = transfer;
	}

}
