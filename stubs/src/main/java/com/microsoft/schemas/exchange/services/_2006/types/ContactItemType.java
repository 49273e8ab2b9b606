/*
 * Stand-in for the Exchange Web Services 2006 schema type of the same name, which no registry serves
 * in a form that fits its callers: only the members they read, plus what the mail-store stand-in
 * (com.fenmeto.ews.model.EwsFolderService) needs to fill it.
 */
package com.microsoft.schemas.exchange.services._2006.types;

import java.util.Calendar;

/**
 * A contact: names, company, job title, e-mail addresses, postal addresses, phone numbers and the
 * time it was last modified. A value the contact lacks is null.
 */
public class ContactItemType extends ItemType {

	private Calendar lastModifiedTime;
	private String displayName;
	private String givenName;
	private String surname;
	private String companyName;
	private String jobTitle;
	private EmailAddressDictionaryType emailAddresses;
	private PhysicalAddressDictionaryType physicalAddresses;
	private PhoneNumberDictionaryType phoneNumbers;

	public ContactItemType(ItemIdType itemId) {
		super(itemId);
	}

	public Calendar getLastModifiedTime() {
		return lastModifiedTime;
	}

	public void setLastModifiedTime(Calendar lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getGivenName() {
		return givenName;
	}

	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public EmailAddressDictionaryType getEmailAddresses() {
		return emailAddresses;
	}

	public void setEmailAddresses(EmailAddressDictionaryType emailAddresses) {
		this.emailAddresses = emailAddresses;
	}

	public PhysicalAddressDictionaryType getPhysicalAddresses() {
		return physicalAddresses;
	}

	public void setPhysicalAddresses(PhysicalAddressDictionaryType physicalAddresses) {
		this.physicalAddresses = physicalAddresses;
	}

	public PhoneNumberDictionaryType getPhoneNumbers() {
		return phoneNumbers;
	}

	public void setPhoneNumbers(PhoneNumberDictionaryType phoneNumbers) {
		this.phoneNumbers = phoneNumbers;
	}
}
