/*
 * Pairs a host with its authenticator; mail store sessions narrow both return types.
 */
package com.fenmeto.everymail.journal.web.interfaces;

public interface IHostSession
{
    public IHost getHost();
    public IAuthenticator getAuthenticator();
}
