package com.fenmeto.everymail.journal.web.domain;

import com.fenmeto.everymail.journal.domain.DomainObject;

/**
 * Tracks the mailbox under synchronisation; currentMailbox is null until set. DEFAULT is fixed at
 * 1, and by its own comment the table holds a single row.
 */
public class SyncStatus extends DomainObject {

    /**
     * the serialVersionUID.
     */
    private static final long serialVersionUID = -7572256365612275414L;

    /**
     * the default value this table will contain, to always be a single row.
     */
    public static final int DEFAULT = 1;

    /**
     * The current mailbox that is being synchronized.
     */
    private Mailbox currentMailbox;

    // Get / Set Methods

    /**
     * @return Returns the currentMailbox.
     */
    public Mailbox getCurrentMailbox() {
        return currentMailbox;
    }

    /**
     * @param currentMailbox The currentMailbox to set.
     */
    public void setCurrentMailbox(Mailbox currentMailbox) {
        this.currentMailbox = currentMailbox;
    }

}
