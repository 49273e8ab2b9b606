/*
 * A single message in the Exchange store, carrying the header values a listing needs: date,
 * subject, size, message id, sender and recipients. The values are set through the setters, and
 * each getter returns what was stored, or null or 0 if nothing was set. It is what
 * ExchangeMailStoreFolder.getItems indexes by id.
 */
package com.fenmeto.everymail.journal.web.adapter.exchange;

import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.web.interfaces.IExchangeMailStoreSession;
import com.fenmeto.everymail.journal.web.interfaces.IMailRecipient;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreMailItem;

import java.util.Date;

public class ExchangeMailStoreMailItem extends ExchangeMailStoreItem implements IMailStoreMailItem {
	private Date date;
	private String subject;
	private long size;
	private String messageId;
	private String fromAddress;
	/**
	 * The array is stored and returned as the same object, so a caller that changes it also
	 * changes this item.
	 */
	private IMailRecipient[] recipients;
	
	/**
	 * The path is kept as the item's absolute path, which ExchangeMailStoreFolder.delete uses to
	 * build the delete URL.
	 */
	public ExchangeMailStoreMailItem(IExchangeMailStoreSession session, String path) {
		super(session, path);
	}

	@Override
	public Date getDate() throws ExchangeSyncException {
		return date;
	}

	@Override
	public String getFromAddress() throws ExchangeSyncException {
		return fromAddress;
	}

	@Override
	public String getMessageId() throws ExchangeSyncException {
		return messageId;
	}

	@Override
	public long getSize() throws ExchangeSyncException {
		return size;
	}

	@Override
	public String getSubject() throws ExchangeSyncException {
		return subject;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	@Override
	public IMailRecipient[] getRecipients() {
		return recipients;
	}

	public void setRecipients(IMailRecipient[] recipients) {
		this.recipients = recipients;
	}
	
}
