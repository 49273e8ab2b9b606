package com.fenmeto.everymail.journal.web.interfaces;

import com.fenmeto.mail.SMTPMail;

/**
 * A mail being transferred: the mail sent to the server, and the original it came from (the same
 * mail unless it was unwrapped from a journal envelope).
 */
public interface ITransferMailItem
{
  public void close() throws Exception;
  public SMTPMail getMailForTransfer() throws Exception;
  public SMTPMail getOriginalMail() throws Exception;
}
