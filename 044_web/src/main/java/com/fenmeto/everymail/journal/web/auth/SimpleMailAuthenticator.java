package com.fenmeto.everymail.journal.web.auth;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Mail authenticator returning a fixed user name and password.
 */
public class SimpleMailAuthenticator extends Authenticator {

    /**
     * Built once in the constructor. The same object answers every request, whatever host or
     * protocol asks.
     */
    PasswordAuthentication auth;
    
    public SimpleMailAuthenticator(String user, String pass) {
        super();
        auth = new PasswordAuthentication(user, pass);
    }
    
    /* (non-Javadoc)
     * @see javax.mail.Authenticator#getPasswordAuthentication()
     */
    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return auth;
    }

}
