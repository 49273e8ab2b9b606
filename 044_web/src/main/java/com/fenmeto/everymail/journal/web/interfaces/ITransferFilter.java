package com.fenmeto.everymail.journal.web.interfaces;

import com.fenmeto.everymail.journal.web.domain.Message;

import org.hibernate.Session;

/**
 * Decides whether a message is transferred, re-indexed, or skipped.
 */
public interface ITransferFilter
{
  public IMessageTransferFilterResult checkTransfer(ITransferMailItem mail, Message message, Session session) throws Exception;
}
