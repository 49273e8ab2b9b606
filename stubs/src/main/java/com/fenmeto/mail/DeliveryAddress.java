/*
 * Stand-in for the maker's mail library (com.fenmeto.mail), which is not in the sources:
 * written from its callers, with only the members they use.
 */
package com.fenmeto.mail;

import javax.mail.internet.InternetAddress;

/**
 * A recipient address with its delivery type: "TO", "CC" or "BCC".
 */
public class DeliveryAddress {

	private final InternetAddress address;

	private final String deliveryType;

	public DeliveryAddress(InternetAddress address, String deliveryType) {
		this.address = address;
		this.deliveryType = deliveryType;
	}

	public InternetAddress getAddress() {
		return address;
	}

	/** "TO", "CC" or "BCC". */
	public String getDeliveryType() {
		return deliveryType;
	}
}
