/*
 * Common identity of any mail store entry: path, display name and id, each of which may throw
 * ExchangeSyncException, plus a settable session it is bound to.
 */
package com.fenmeto.everymail.journal.web.interfaces;

import com.fenmeto.everymail.journal.error.ExchangeSyncException;

public interface IMailStoreItem
{
    public String getAbsolutePath() throws ExchangeSyncException;
    public String getDisplayName() throws ExchangeSyncException;
    public String getId() throws ExchangeSyncException;
    public IMailStoreSession getSession();
    public void setSession(IMailStoreSession session);
}
