/*
 * A task value holding an LDAP server id and a name, both set through setters. getName returns the
 * stored name, which stays null until setName is called.
 */
package com.fenmeto.everymail.journal.web.synchronize.task;

import com.fenmeto.everymail.journal.web.interfaces.ISynchronizerTask;

public class LdapSynchronizeTask implements ISynchronizerTask {

    private static final long serialVersionUID = 3174300843836372441L;
    /**
     * Stays 0 until setLdapServerId is called.
     */
    private int ldapServerId;
    private String name;
    
    public int getLdapServerId() {
        return ldapServerId;
    }
    
    public void setLdapServerId( int ldapServerId ) {
        this.ldapServerId = ldapServerId;
    }
    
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
}
