/*
 * Holds message metadata that the EWS folder's getItems copies from a fetched message, so every
 * getter returns stored values without a remote call. The EWS item id goes to the superclass
 * constructor, is kept locally, and is set as the id, and it also serves as the absolute path.
 * Display name mirrors the subject.
 */
package com.fenmeto.everymail.journal.web.adapter.ews;

import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.web.adapter.exchange.ExchangeMailStoreItem;
import com.fenmeto.everymail.journal.web.interfaces.IMailRecipient;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreMailItem;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreSession;

import java.util.Date;

public class EwsMailStoreItem extends ExchangeMailStoreItem implements IMailStoreMailItem {
    private String ewsItemId;
    private Date date;
    private String subject;
    private long size;
    private String messageId;
    private String fromAddress;
    private IMailRecipient[] recipients;

    public EwsMailStoreItem(IMailStoreSession session, String ewsItemId) {
        super(session, ewsItemId);
        this.ewsItemId = ewsItemId;
        // getId returns the inherited id set here, so it matches ewsItemId unless setId is called
        // again later.
        this.setId(ewsItemId);
    }

    public Date getDate() throws ExchangeSyncException {
        return date;
    }

    public String getFromAddress() throws ExchangeSyncException {
        return fromAddress;
    }

    public String getMessageId() throws ExchangeSyncException {
        return messageId;
    }

    /**
     * Null when the folder found no parseable recipients.
     */
    public IMailRecipient[] getRecipients() throws ExchangeSyncException {
        return recipients;
    }

    public long getSize() throws ExchangeSyncException {
        return size;
    }

    public String getSubject() throws ExchangeSyncException {
        return subject;
    }

    /**
     * The EWS item id is the item's path.
     */
    public String getAbsolutePath() throws ExchangeSyncException {
        return ewsItemId;
    }

    public String getDisplayName() throws ExchangeSyncException {
        // Display name is the subject, so both change together through setSubject.
        return this.subject;
    }

    public String getId() throws ExchangeSyncException {
        return id;
    }

    public IMailStoreSession getSession() {
        return super.getSession();
    }

    public void setSession(IMailStoreSession session) {
        super.setSession(session);

    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public void setRecipients(IMailRecipient[] recipients) {
        this.recipients = recipients;
    }

}
