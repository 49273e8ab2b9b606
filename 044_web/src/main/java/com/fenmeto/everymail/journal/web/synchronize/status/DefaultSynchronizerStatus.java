/*
 * Derives an abort flag from the wrapped synchronizer's state and keeps no state of its own.
 */
package com.fenmeto.everymail.journal.web.synchronize.status;

import com.fenmeto.everymail.journal.web.interfaces.ISynchronizer;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizerStatus;

public class DefaultSynchronizerStatus implements ISynchronizerStatus {

    public DefaultSynchronizerStatus(ISynchronizer synchronizer) {
        this.synchronizer = synchronizer;
    }
    /** (non-Javadoc)
     * @see com.fenmeto.everymail.journal.web.interfaces.ISynchronizerStatus#isProcessAbort()
     */
    @Override
    public boolean isProcessAbort() {
        // Only a synchronizer that is running and not paused lets processing go on; a paused or
        // stopped one reports abort.
        return synchronizer.isPaused() || !synchronizer.isRunning();
    }

    
    private ISynchronizer synchronizer;
}
