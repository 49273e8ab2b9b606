package com.fenmeto.everymail.journal.web.bean;

import java.io.Serializable;

/**
 * An email address found in an imported file, with its display name and the number of times it
 * was seen.
 */
public class EmailAddressCount implements Serializable {

	private static final long serialVersionUID = -2190823345062457371L;

	private String address;
	private String name;
	private int count;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	/**
	 * Counts one more occurrence of the address.
	 */
	public void increment() {
		count++;
	}

}
