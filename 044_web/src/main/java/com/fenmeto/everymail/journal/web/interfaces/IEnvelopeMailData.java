/*
 * Envelope sender and recipient list, as produced by IEnvelopeMailParser.parse.
 */
package com.fenmeto.everymail.journal.web.interfaces;

import java.util.Collection;

public interface IEnvelopeMailData
{
    public Collection<String> getEnvelopeRecipients();
    public String getEnvelopeSender();
}
