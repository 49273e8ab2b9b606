/*
 * Settable host name and port, the base of LDAP, HTTP and mail store hosts.
 */
package com.fenmeto.everymail.journal.web.interfaces;

public interface IHost
{
    public String getHost();
    public int getPort();
    public void setHost(String host);
    public void setPort(int port);
}
