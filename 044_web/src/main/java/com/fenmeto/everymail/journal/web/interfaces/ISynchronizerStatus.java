/*
 * Exposes only a flag telling processing whether to abort.
 */
package com.fenmeto.everymail.journal.web.interfaces;

public interface ISynchronizerStatus
{
    public boolean isProcessAbort();
}
