package com.fenmeto.everymail.journal.web.interfaces;

import com.fenmeto.everymail.journal.error.ExchangeSyncException;

import java.util.Date;

/**
 * Header view of a mail item: sender, subject, message id, size, date and recipients, where each
 * read may throw ExchangeSyncException.
 */
public interface IMailStoreMailItem extends IMailStoreItem
{
  public String getFromAddress() throws ExchangeSyncException;
  public String getSubject() throws ExchangeSyncException;
  public String getMessageId() throws ExchangeSyncException;
  public long getSize() throws ExchangeSyncException;
  public Date getDate() throws ExchangeSyncException;
  /**
   * Returns an array of IMailRecipient, whose type separates TO, CC and BCC.
   */
  public IMailRecipient[] getRecipients() throws ExchangeSyncException;  
}
