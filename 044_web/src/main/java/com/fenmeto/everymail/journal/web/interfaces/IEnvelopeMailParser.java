/*
 * Extracts envelope data from an SMTPMail paired with its stored Message record; IMailStoreFlavor
 * hands out implementations.
 */
package com.fenmeto.everymail.journal.web.interfaces;

import com.fenmeto.everymail.journal.web.domain.Message;
import com.fenmeto.mail.SMTPMail;

public interface IEnvelopeMailParser
{
  public IEnvelopeMailData parse(SMTPMail mail, Message message) throws Exception;
}
