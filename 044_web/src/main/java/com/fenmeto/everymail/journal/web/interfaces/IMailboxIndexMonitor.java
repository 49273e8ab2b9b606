/*
 * Tracks indexing per folder: start index, total item count, each message indexed, and whether to
 * abort and why.
 */
package com.fenmeto.everymail.journal.web.interfaces;

import com.fenmeto.everymail.journal.web.domain.Message;

public interface IMailboxIndexMonitor
{
    public void recordMessageIndexed(IFolder folder, Message reference);
    public boolean isAbortIndexing();
    public boolean isIndexingComplete();
    public String getAbortReason();
    public int getStartIndex(IFolder folder);
    public void setTotalItemCount(IFolder folder, int count);
}
