/*
 * Session that narrows the host and authenticator types and adds a debug flag.
 */
package com.fenmeto.everymail.journal.web.interfaces;

public interface IMailStoreSession extends IHostSession
{
    public IMailStoreHost getHost();
    public IMailStoreAuthenticator getAuthenticator();
    public boolean isDebug();
    public void setDebug(boolean debug);
}
