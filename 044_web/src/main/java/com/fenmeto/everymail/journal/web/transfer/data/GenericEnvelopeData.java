/*
 * Mutable holder for an envelope sender and a recipient collection, filled through setters and
 * read through the interface getters. Both values stay null until they are set.
 */
package com.fenmeto.everymail.journal.web.transfer.data;

import com.fenmeto.everymail.journal.web.interfaces.IEnvelopeMailData;

import java.util.Collection;

public class GenericEnvelopeData implements IEnvelopeMailData {

    private Collection<String> envelopeRecipients;
    private String envelopeSender;

    public GenericEnvelopeData() { }

    @Override
    public Collection<String> getEnvelopeRecipients() {
        return envelopeRecipients;
    }

    /**
     * Keeps a reference to the caller's collection rather than a copy, so later changes the caller
     * makes show through the getter.
     */
    public void setEnvelopeRecipients(Collection<String> envelopeRecipients) {
        this.envelopeRecipients = envelopeRecipients;
    }

    @Override
    public String getEnvelopeSender() {
        return envelopeSender;
    }

    public void setEnvelopeSender(String envelopeSender) {
        this.envelopeSender = envelopeSender;
    }
}
