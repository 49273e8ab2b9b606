/*
 * Hands the same credentials to the HTTP client on each authentication request until a call limit
 * is reached, then returns null with a warning.
 */
package com.fenmeto.everymail.journal.web.auth;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.CredentialsNotAvailableException;
import org.apache.commons.httpclient.auth.CredentialsProvider;
import org.apache.log4j.Logger;

/**
 * Provides the same credentials up to a maximum number of times, then null.
 */
public class SimpleCredentialsProvider implements CredentialsProvider {
    static Logger logger = Logger.getLogger(SimpleCredentialsProvider.class);
    
    private Credentials credentials;
    /**
     * Counts hand-outs over the provider's whole life and is never reset, so the limit covers all
     * hosts and schemes together.
     */
    private int provided = 0;
    private int max = 5;
    
    public SimpleCredentialsProvider(Credentials credentials, int max) {
        super();
        this.credentials = credentials;
        this.max = max;
    }
    
    public SimpleCredentialsProvider(Credentials credentials) {
        this(credentials, 5);
    }

    @Override
    public synchronized Credentials getCredentials(AuthScheme scheme, String host, int port, boolean proxy)
            throws CredentialsNotAvailableException {
        // With max 2, calls one and two return the credentials and call three logs and returns
        // null; a max of zero or less yields null from the first call.
        if(provided < max) {
            provided++;
            return this.credentials;
        }
        
        logger.warn("Maximum retries [" + max + "] exceeded while providing credentials.  Returning null credentials");
        return null;
    }

}
