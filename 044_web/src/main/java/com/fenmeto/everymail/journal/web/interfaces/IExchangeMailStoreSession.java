/*
 * HTTP mail store session that exposes its host as the form-auth-capable host type.
 */
package com.fenmeto.everymail.journal.web.interfaces;

public interface IExchangeMailStoreSession extends IHttpMailStoreSession
{
    public IExchangeMailStoreHost getExchangeHost();
}
