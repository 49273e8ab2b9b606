/*
 * Minimal folder view with relative and absolute paths; IMailboxIndexMonitor keys per-folder
 * progress on it.
 */
package com.fenmeto.everymail.journal.web.interfaces;

import com.fenmeto.everymail.journal.error.ExchangeSyncException;

public interface IFolder
{
    public String getRelativePath() throws ExchangeSyncException;
    public String getAbsolutePath() throws ExchangeSyncException;
}
