/*
 * A task value holding a mail server id and a name, both filled in by setters after the
 * no-argument constructor. The id defaults to 0 and the name to null.
 */
package com.fenmeto.everymail.journal.web.synchronize.task;

import com.fenmeto.everymail.journal.web.interfaces.ISynchronizerTask;

/**
 * Mail synchronize task
 *
 */
public class MailSynchronizeTask implements ISynchronizerTask {

    public MailSynchronizeTask() {

    }
    
    private static final long serialVersionUID = 3174300843836372441L;
    private int mailServerId;
    
    private String name;
    
    public int getMailServerId() {
        return mailServerId;
    }
    
    /**
     * Stores the argument as the id that getMailServerId returns.
     */
    public void setMailServerId(int journalServerId) {
        this.mailServerId = journalServerId;
    }
    
    /* (non-Javadoc)
     * @see com.fenmeto.everymail.journal.web.interfaces.ISynchronizerTask#getName()
     */
    @Override
    public String getName() {
        return this.name;
    }
    
    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }
    
}
