/*
 * Stand-in for the Exchange Web Services 2006 schema type of the same name, which no registry serves
 * in a form that fits its callers: only the members they read, plus what the mail-store stand-in
 * (com.fenmeto.ews.model.EwsFolderService) needs to fill it.
 */
package com.microsoft.schemas.exchange.services._2006.types;

/**
 * One phone number of a contact.
 */
public class PhoneNumberDictionaryEntryType {

	private final PhoneNumberKeyType key;
	private final String stringValue;

	public PhoneNumberDictionaryEntryType(PhoneNumberKeyType key, String stringValue) {
		this.key = key;
		this.stringValue = stringValue;
	}

	public PhoneNumberKeyType getKey() {
		return key;
	}

	public String getStringValue() {
		return stringValue;
	}
}