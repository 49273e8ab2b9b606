/*
 * Folder in a mail store that pages through its mail items, walks parent and child folders, counts
 * and deletes items, and reports its kind as a StoreFolderType. Parent and session are both
 * settable, so whoever builds a folder attaches it to a tree and a connection.
 */
package com.fenmeto.everymail.journal.web.interfaces;

import com.fenmeto.everymail.journal.error.ExchangeSyncException;

import java.util.Collection;

public interface IMailStoreFolder extends IMailStoreItem, IFolder
{
    public static enum StoreFolderType
    {
        CALENDAR, CONTACTS, TASKS, MESSAGES, JOURNAL, NOTES, UNKNOWN
    };    
    /**
     * Takes a start index and a count so large folders can be read page by page;
     * IMailboxIndexMonitor.getStartIndex supplies a per-folder index.
     */
    public Collection<IMailStoreMailItem> getItems(int serverIndex, int itemCount) throws ExchangeSyncException;
    public Collection<IMailStoreFolder> getSubFolders() throws ExchangeSyncException;
    public Collection<IMailStoreFolder> getSubFolders(IMailStoreFolderFilter filter) throws ExchangeSyncException;
    public IMailStoreFolder getParentFolder() throws ExchangeSyncException;    
    public void setParentFolder(IMailStoreFolder parentFolder);
    public void delete(IMailStoreMailItem item) throws ExchangeSyncException;
    public int getItemCount() throws ExchangeSyncException;
    public StoreFolderType getFolderType();
    /**
     * Also declared by IFolder with the same signature and exception.
     */
    public String getRelativePath() throws ExchangeSyncException;
    public IMailStoreHost getHost() throws ExchangeSyncException;
    public IMailStoreSession getSession();
    public void setSession(IMailStoreSession session);
}
