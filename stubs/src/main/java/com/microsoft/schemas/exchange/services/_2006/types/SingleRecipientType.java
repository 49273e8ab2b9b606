/*
 * Stand-in for the Exchange Web Services 2006 schema type of the same name, which no registry serves
 * in a form that fits its callers: only the members they read, plus what the mail-store stand-in
 * (com.fenmeto.ews.model.EwsFolderService) needs to fill it.
 */
package com.microsoft.schemas.exchange.services._2006.types;

/**
 * One recipient (From, Sender, ReceivedBy).
 */
public class SingleRecipientType {

	private final EmailAddressType mailbox;

	public SingleRecipientType(EmailAddressType mailbox) {
		this.mailbox = mailbox;
	}

	public EmailAddressType getMailbox() {
		return mailbox;
	}
}