/*
 * Holds a settable domain, username and password, the credentials that sessions, LDAP adapters and
 * mail servers hand around.
 */
package com.fenmeto.everymail.journal.web.interfaces;

public interface IAuthenticator
{
    public String getDomain();
    public String getUsername();
    public String getPassword();
    public void setDomain(String domain);
    public void setUsername(String username);
    public void setPassword(String password);
}
