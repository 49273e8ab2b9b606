package com.fenmeto.everymail.journal.web.interfaces;

import com.fenmeto.everymail.journal.payload.payload.TransferPayload;
import com.fenmeto.everymail.journal.web.domain.Message;
import com.fenmeto.mail.SMTPMail;

import java.io.File;
import java.util.Date;

/**
 * Builds what is transferred for a message: the mail item, its envelope data, the transfer file and
 * the payload that carries them.
 */
public interface ITransferFactory
{
  public TransferPayload getTransferPayload(ITransferMailItem mail, Message message, ITransferServer server, ITransferAuthentication auth) throws Exception;
  public ITransferMailItem getTransferMailItem(SMTPMail mail, Message message) throws Exception;
  public IEnvelopeMailData getEnvelopeData(SMTPMail mail, Message message) throws Exception;
  public String getTransferMessageId(ITransferMailItem item, Message message) throws Exception;
  public Date getTransferDateSent(ITransferMailItem item, Message message) throws Exception;
  public String getTransferSenderAddress(ITransferMailItem item, Message message) throws Exception;
  /**
   * @return the (compressed) file holding the message to transfer.
   */
  public File getTransferFile(ITransferMailItem mail, Message message) throws Exception;
}
