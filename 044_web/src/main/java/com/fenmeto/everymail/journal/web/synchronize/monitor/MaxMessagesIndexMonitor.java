/*
 * Tracks how many messages have been indexed, per folder and overall, and signals when a
 * per-transaction cap is reached. Each recordMessageIndexed call raises a resettable count, a
 * running total and the folder's own position. isAbortIndexing compares the resettable count with
 * the cap, getStartIndex returns how many messages have been recorded for a folder, and
 * isIndexingComplete compares the running total with the sum of the folder totals given to
 * setTotalItemCount. resetCount clears only the per-transaction count, so folder positions and the
 * running total carry over between transactions.
 */
package com.fenmeto.everymail.journal.web.synchronize.monitor;

import com.fenmeto.everymail.journal.web.domain.Message;
import com.fenmeto.everymail.journal.web.interfaces.IFolder;
import com.fenmeto.everymail.journal.web.interfaces.IMailboxIndexMonitor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class MaxMessagesIndexMonitor implements IMailboxIndexMonitor {

    private class IndexData {

        public int getMessageIndex() {
            return _messageIndex;
        }

        public void setMessageIndex( int messageIndex) {
            this._messageIndex = messageIndex;
        }
        
        public int getTotalMessages() {
            return _totalMessages;
        }
        
        public void setTotalMessages( int totalMessages ) {
            this._totalMessages = totalMessages;
        }
        
        public void incrementMessageIndex() {
            _messageIndex++;
        }
        
        private int _messageIndex = 0;
        private int _totalMessages;
        
    }
    
    public MaxMessagesIndexMonitor(int maxMessages) {
        this.maxMessages = maxMessages;
        this.folderData = new HashMap<IFolder, IndexData>();
    }

    /* (non-Javadoc)
     * @see com.fenmeto.everymail.journal.web.interfaces.IMailboxIndexMonitor#getAbortReason()
     */
    @Override
    public String getAbortReason() {
        return new StringBuilder("Indexed count exceeds maximum allowable per transaction [").append(this.maxMessages)
            .append("]").toString();
    }

    /**
     * @return the abortIndexing
     */
    @Override
    public boolean isAbortIndexing() {
        // Aborts once the count reaches the cap: with maxMessages 100 the 100th record makes this
        // true, and a cap of zero or less is true before anything is recorded.
        if (messageCount >= maxMessages) {
            return true;
        }
        return false;
    }

    /**
     * @param folder
     * @param message
     */
    @Override
    public void recordMessageIndexed( IFolder folder, Message message ) {
        // A null message changes no count and creates no folder entry.
        if (message != null) {
            messageCount++;
            messageTotal++;
            this.getData( folder ).incrementMessageIndex();
        }
    }
    
    /**
     * Folder positions and messageTotal are kept, so after a reset a new batch of up to
     * maxMessages can run while completion is still judged on the whole run.
     */
    public void resetCount() {
        this.messageCount = 0;
    }
    
    @Override
    public int getStartIndex( IFolder folder ) {
        return this.getData( folder ).getMessageIndex();
    }
    
    /**
     * @return the indexingComplete
     */
    @Override
    public boolean isIndexingComplete() {
        // Folders never given a total count as 0, so with no totals set the sum is 0 and this is
        // true at once.
        if (messageTotal >= getSumCount()) {
            return true;
        }
        return false;
    }

    /**
     * @param totalCount
     */
    @Override
    public void setTotalItemCount( IFolder folder, int totalCount ) {
        this.getData( folder ).setTotalMessages( totalCount );
    }

    /**
     * Creates a folder's entry on first use, keyed by the folder's equals and hashCode;
     * synchronized so two threads cannot put separate entries for one folder.
     */
    private synchronized IndexData getData( IFolder folder ) {
        IndexData result = folderData.get( folder );
        if (result == null) {
            result = new IndexData();
            folderData.put( folder, result );
        }
        return result;
    }
    
    private int getSumCount() {
        int result = 0;
        Collection<IndexData> data = folderData.values();
        for (IndexData indexData : data) {
            result += indexData.getTotalMessages();
        }
        return result;
    }
    private int maxMessages;
    private int messageCount = 0;
    private int messageTotal = 0;   // Total messages indexed persist through entire program execution
    private Map<IFolder, IndexData> folderData;
}
