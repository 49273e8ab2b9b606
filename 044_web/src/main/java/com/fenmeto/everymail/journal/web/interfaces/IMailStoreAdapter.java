/*
 * Drives one mail store connection: it builds authenticators and hosts from a configured mail
 * server, opens a session with connect, then reads folders, items and contacts and closes with
 * disconnect. getFolder, getItemStream and delete take no session argument, so they work through
 * the adapter's own connection, which getSession and isConnected expose.
 */
package com.fenmeto.everymail.journal.web.interfaces;

import com.fenmeto.everymail.journal.error.ExchangeSyncException;

import java.io.InputStream;
import java.util.Collection;
import java.util.Date;

public interface IMailStoreAdapter
{
    /**
     * The journal and backup variants match IMailServer's two authenticators; the third overload
     * takes a username and password directly.
     */
    public IMailStoreAuthenticator getJournalAuthenticator(IMailServer mailServer) throws ExchangeSyncException;
    public IMailStoreAuthenticator getBackupAuthenticator(IMailServer mailServer) throws ExchangeSyncException;
    public IMailStoreAuthenticator getAuthenticator(IMailServer mailServer, String username, String password) throws ExchangeSyncException;

    /**
     * Builds a host from raw connection details without a configured server; unlike the other host
     * factories it declares no ExchangeSyncException.
     */
    public IMailStoreHost getHost(String connectionString, String mailboxName, int port, boolean secure);
    public IMailStoreHost getServerHost(IMailServer mailServer) throws ExchangeSyncException;
    public IMailStoreHost getMailboxHost(IMailServer mailServer, IMailbox mailbox) throws ExchangeSyncException;
    /**
     * Finds the mailbox host from a message folder id instead of a mailbox object.
     */
    public IMailStoreHost getMailboxHost(IMailServer mailServer, String messageFolderid) throws ExchangeSyncException;
    public IMailStoreHost getPublicHost(IMailServer mailServer) throws ExchangeSyncException;

    /**
     * The three connect overloads differ in what fixes the store flavor: nothing, a configured
     * server, or an explicit IMailStoreFlavor.
     */
    public IMailStoreSession connect(IMailStoreHost host, IAuthenticator authenticator) throws ExchangeSyncException;
    public IMailStoreSession connect(IMailServer mailServer, IMailStoreHost host, IAuthenticator authenticator) throws ExchangeSyncException;
    public IMailStoreSession connect(IMailStoreFlavor mailStoreFlavor, IMailStoreHost host, IAuthenticator authenticator) throws ExchangeSyncException;
    /**
     * Reports a boolean, but errors can still arrive as ExchangeSyncException; the other overload
     * omits the local mailbox folder id.
     */
    public boolean test(IMailStoreHost host, String localMailboxFolderId) throws ExchangeSyncException ;
    public boolean test(IMailStoreHost host) throws ExchangeSyncException;
    public void disconnect() throws ExchangeSyncException;

    public IMailStoreFolder getFolder(String path) throws ExchangeSyncException;
    
    public InputStream getItemStream(String itemId) throws ExchangeSyncException;
    public void delete(String itemId) throws ExchangeSyncException;    
    
    /**
     * Each listing has an unfiltered overload and one taking a filter whose accept decides which
     * entries come back.
     */
    public Collection<IMailStoreFolder> listFolders(IMailServer mailServer, IMailbox mailbox) throws ExchangeSyncException;    
    public Collection<IMailStoreFolder> listFolders(IMailServer mailServer, IMailbox mailbox, IMailStoreFolderFilter filter) throws ExchangeSyncException;
    
    public Collection<IMailStoreContact> listContacts(IMailServer mailServer, IMailbox mailbox) throws ExchangeSyncException;
    public Collection<IMailStoreContact> listContacts(IMailServer mailServer, IMailbox mailbox, IMailStoreContactFilter filter) throws ExchangeSyncException;
    /**
     * Adds a last-modified date to the filtered contact listing.
     */
    public Collection<IMailStoreContact> listContacts(IMailServer mailServer, IMailbox mailbox, IMailStoreContactFilter filter, Date lastModifiedDate) throws ExchangeSyncException;

    public boolean isRetry();
    public boolean isConnected();
    public IMailStoreSession getSession();
}
