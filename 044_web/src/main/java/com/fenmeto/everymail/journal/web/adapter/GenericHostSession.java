/*
 * Holds a host and the authenticator to use with it, both set once by the constructor and never
 * changed afterwards since there are no setters; the getters return them as given, null included.
 */
package com.fenmeto.everymail.journal.web.adapter;

import com.fenmeto.everymail.journal.web.interfaces.IAuthenticator;
import com.fenmeto.everymail.journal.web.interfaces.IHost;
import com.fenmeto.everymail.journal.web.interfaces.IHostSession;

public class GenericHostSession implements IHostSession {
    
    private IAuthenticator authenticator = null;
    private IHost host = null;
    
    public GenericHostSession (IHost host, IAuthenticator authenticator) {
        this.authenticator = authenticator;
        this.host = host;
    }

    
    public IAuthenticator getAuthenticator () {
        return authenticator;
    }
    
    
    public IHost getHost () {
        return host;
    }
    
}
