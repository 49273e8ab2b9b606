package com.fenmeto.everymail.journal.web.synchronize.task;

import com.fenmeto.everymail.journal.web.interfaces.ISynchronizerTask;

import java.io.Serializable;

/**
 * Task for synchronizing contacts. Name and mailbox id are null until set. The mailbox id is held
 * as Serializable so the task itself can be serialized.
 */
public class ContactSynchronizeTask implements ISynchronizerTask {

    private static final long serialVersionUID = 6083525538771988757L;
    private String name;
    private Serializable mailboxId;
    /* (non-Javadoc)
     * @see com.fenmeto.everymail.journal.web.interfaces.ISynchronizerTask#getName()
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the mailboxId
     */
    public Serializable getMailboxId() {
        return mailboxId;
    }

    /**
     * @param mailboxId the mailboxId to set
     */
    public void setMailboxId(Serializable mailboxId) {
        this.mailboxId = mailboxId;
    }

}
