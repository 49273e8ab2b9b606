/*
 * Stand-in for the Exchange Web Services 2006 schema type of the same name, which no registry serves
 * in a form that fits its callers: only the members they read, plus what the mail-store stand-in
 * (com.fenmeto.ews.model.EwsFolderService) needs to fill it.
 */
package com.microsoft.schemas.exchange.services._2006.types;

import java.util.Calendar;

/**
 * A message with the properties read from its header: sent date, size, subject, Message-ID,
 * sender fields and recipient lists.
 */
public class MessageType extends ItemType {

	private Calendar dateTimeSent;
	private int size;
	private String subject;
	private String internetMessageId;
	private SingleRecipientType from;
	private SingleRecipientType sender;
	private SingleRecipientType receivedBy;
	private ArrayOfRecipientsType toRecipients;
	private ArrayOfRecipientsType ccRecipients;
	private ArrayOfRecipientsType bccRecipients;

	public MessageType(ItemIdType itemId) {
		super(itemId);
	}

	public Calendar getDateTimeSent() {
		return dateTimeSent;
	}

	public void setDateTimeSent(Calendar dateTimeSent) {
		this.dateTimeSent = dateTimeSent;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getInternetMessageId() {
		return internetMessageId;
	}

	public void setInternetMessageId(String internetMessageId) {
		this.internetMessageId = internetMessageId;
	}

	public SingleRecipientType getFrom() {
		return from;
	}

	public void setFrom(SingleRecipientType from) {
		this.from = from;
	}

	public SingleRecipientType getSender() {
		return sender;
	}

	public void setSender(SingleRecipientType sender) {
		this.sender = sender;
	}

	public SingleRecipientType getReceivedBy() {
		return receivedBy;
	}

	public void setReceivedBy(SingleRecipientType receivedBy) {
		this.receivedBy = receivedBy;
	}

	public ArrayOfRecipientsType getToRecipients() {
		return toRecipients;
	}

	public void setToRecipients(ArrayOfRecipientsType toRecipients) {
		this.toRecipients = toRecipients;
	}

	public ArrayOfRecipientsType getCcRecipients() {
		return ccRecipients;
	}

	public void setCcRecipients(ArrayOfRecipientsType ccRecipients) {
		this.ccRecipients = ccRecipients;
	}

	public ArrayOfRecipientsType getBccRecipients() {
		return bccRecipients;
	}

	public void setBccRecipients(ArrayOfRecipientsType bccRecipients) {
		this.bccRecipients = bccRecipients;
	}
}