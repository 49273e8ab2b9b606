/*
 * Fulfils the mail store adapter contract for POP3 without supporting any of it: each method
 * except isRetry throws UnsupportedOperationException, an unchecked exception, rather than the
 * declared ExchangeSyncException. No state is kept, so there is no required call order. A caller
 * that catches only ExchangeSyncException around connect, listing, lookup or delete will see the
 * unchecked exception pass through. isRetry is the one call that answers normally.
 */
package com.fenmeto.everymail.journal.web.adapter.pop3;

import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.web.interfaces.IAuthenticator;
import com.fenmeto.everymail.journal.web.interfaces.IMailServer;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreAdapter;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreAuthenticator;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreContact;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreContactFilter;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreFlavor;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreFolder;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreFolderFilter;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreHost;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreSession;
import com.fenmeto.everymail.journal.web.interfaces.IMailbox;

import java.io.InputStream;
import java.util.Collection;
import java.util.Date;

/**
 * POP3 mail store adapter; no operation is supported.
 */
public class Pop3MailStoreAdapter implements IMailStoreAdapter {

    /**
     * Construction always succeeds; the failure comes only on the first operation.
     */
    public Pop3MailStoreAdapter() {
        super();
    }
    
    /**
     * Throws even when nothing was connected, so a disconnect placed in a finally block replaces
     * any exception already in flight with this one.
     */
    @Override
    public void disconnect() throws ExchangeSyncException {
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * Both folder listing overloads throw before the mailbox or filter is read, so null arguments
     * give the same exception.
     */
    @Override
    public Collection<IMailStoreFolder> listFolders(IMailServer server, IMailbox mailbox, IMailStoreFolderFilter filter)
            throws ExchangeSyncException {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public Collection<IMailStoreFolder> listFolders(IMailServer server, IMailbox mailbox)
            throws ExchangeSyncException {
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * The three contact listing overloads, including the one with a modification date further
     * down, all throw the same way.
     */
    @Override
    public Collection<IMailStoreContact> listContacts(IMailServer server, IMailbox mailbox,
            IMailStoreContactFilter filter) throws ExchangeSyncException {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public Collection<IMailStoreContact> listContacts(IMailServer server, IMailbox mailbox)
            throws ExchangeSyncException {
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * The backup, journal and username-password authenticator getters all throw, so no
     * authenticator can be obtained here to pass to connect.
     */
    @Override
    public IMailStoreAuthenticator getBackupAuthenticator(IMailServer server) throws ExchangeSyncException {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public IMailStoreAuthenticator getJournalAuthenticator(IMailServer server) throws ExchangeSyncException {
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * Item streams, deletion and folder lookup throw whatever path is given.
     */
    @Override
    public InputStream getItemStream(String path) throws ExchangeSyncException {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public void delete(String path) throws ExchangeSyncException {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public IMailStoreAuthenticator getAuthenticator(IMailServer server, String username, String password)
            throws ExchangeSyncException {
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * Returns true without reading any state; since every other member throws, this is the only
     * answer a caller can get from the adapter.
     */
    @Override
    public boolean isRetry() {
        return true;
    }

    @Override
    public IMailStoreFolder getFolder(String path) throws ExchangeSyncException {
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * Throws instead of returning false, so a caller cannot probe connection status before
     * deciding to connect.
     */
    @Override
    public boolean isConnected() {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public IMailStoreSession getSession() {
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * All four host lookups, for mailbox, server and public hosts, throw before any argument is
     * used.
     */
    @Override
    public IMailStoreHost getMailboxHost(IMailServer server, IMailbox mailbox) throws ExchangeSyncException {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public IMailStoreHost getMailboxHost(IMailServer server, String mailbox) throws ExchangeSyncException {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public IMailStoreHost getServerHost(IMailServer server) throws ExchangeSyncException {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public IMailStoreHost getPublicHost(IMailServer server) throws ExchangeSyncException {
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * None of the three connect overloads opens a session; each throws whatever flavor, server,
     * host or authenticator is passed.
     */
    @Override
    public IMailStoreSession connect(IMailStoreFlavor flavor, IMailStoreHost host, IAuthenticator authenticator)
            throws ExchangeSyncException {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public IMailStoreSession connect(IMailServer server, IMailStoreHost host, IAuthenticator authenticator)
            throws ExchangeSyncException {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public IMailStoreSession connect(IMailStoreHost host, IAuthenticator authenticator) throws ExchangeSyncException {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public Collection<IMailStoreContact> listContacts(IMailServer server, IMailbox mailbox, IMailStoreContactFilter filter,
            Date modifiedAfter) throws ExchangeSyncException {
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * Both test overloads throw instead of returning false, so a connectivity check reports an
     * exception, not a failed test.
     */
    @Override
    public boolean test(IMailStoreHost host, String mailbox) throws ExchangeSyncException {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public boolean test(IMailStoreHost host) throws ExchangeSyncException {
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * Declares no checked exception, yet still throws the unchecked one for any hostname, URL,
     * port or secure flag.
     */
    @Override
    public IMailStoreHost getHost(String hostname, String url, int port, boolean secure) {
        throw new UnsupportedOperationException("Not supported");
    }
}
