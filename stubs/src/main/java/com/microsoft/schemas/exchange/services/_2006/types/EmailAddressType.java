/*
 * Stand-in for the Exchange Web Services 2006 schema type of the same name, which no registry serves
 * in a form that fits its callers: only the members they read, plus what the mail-store stand-in
 * (com.fenmeto.ews.model.EwsFolderService) needs to fill it.
 */
package com.microsoft.schemas.exchange.services._2006.types;

/**
 * A mailbox address with its routing type (SMTP, or EX for an Exchange-internal address).
 */
public class EmailAddressType {

	private final String emailAddress;
	private final String routingType;

	public EmailAddressType(String emailAddress, String routingType) {
		this.emailAddress = emailAddress;
		this.routingType = routingType;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public String getRoutingType() {
		return routingType;
	}
}