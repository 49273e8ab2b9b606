/*
 * Stand-in for the Exchange Web Services 2006 schema type of the same name, which no registry serves
 * in a form that fits its callers: only the members they read, plus what the mail-store stand-in
 * (com.fenmeto.ews.model.EwsFolderService) needs to fill it.
 */
package com.microsoft.schemas.exchange.services._2006.types;

/**
 * One postal address of a contact.
 */
public class PhysicalAddressDictionaryEntryType {

	private final PhysicalAddressKeyType key;
	private final String street;
	private final String city;
	private final String state;
	private final String countryOrRegion;
	private final String postalCode;

	public PhysicalAddressDictionaryEntryType(PhysicalAddressKeyType key, String street, String city, String state,
			String countryOrRegion, String postalCode) {
		this.key = key;
		this.street = street;
		this.city = city;
		this.state = state;
		this.countryOrRegion = countryOrRegion;
		this.postalCode = postalCode;
	}

	public PhysicalAddressKeyType getKey() {
		return key;
	}

	public String getStreet() {
		return street;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	public String getCountryOrRegion() {
		return countryOrRegion;
	}

	public String getPostalCode() {
		return postalCode;
	}
}