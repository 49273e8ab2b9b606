package com.fenmeto.everymail.journal.web.synchronize.task;

import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizerTask;

import java.io.Serializable;

/**
 * Task for the backup of one mailbox, by the one-time backup or the journal synchronizer. Only the
 * mailbox id is kept, so the synchronizer reloads the mailbox in its own session; the name is the
 * mailbox's e-mail address.
 */
public class MailboxSynchronizeTask implements ISynchronizerTask {

    private static final long serialVersionUID = -2461893740718325562L;
    private Serializable mailboxId;
    private String name;

    public MailboxSynchronizeTask(Mailbox mailbox) {
        this.mailboxId = mailbox.getId();
        this.name = mailbox.getEmailAddress();
    }

    /* (non-Javadoc)
     * @see com.fenmeto.everymail.journal.web.interfaces.ISynchronizerTask#getName()
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * @return the mailboxId
     */
    public Serializable getMailboxId() {
        return mailboxId;
    }

}
