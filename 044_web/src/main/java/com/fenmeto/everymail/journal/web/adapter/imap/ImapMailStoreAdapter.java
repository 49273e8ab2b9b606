/*
 * Implements the mail store adapter contract for IMAP without any working behaviour. Every method
 * except isRetry throws an unchecked UnsupportedOperationException as soon as it is called, and
 * isRetry always answers true. The class has no fields, so it keeps no session, connection or
 * shared state, and the order of calls never changes the outcome. Callers that handle only the
 * declared ExchangeSyncException will see these exceptions pass through uncaught.
 */
package com.fenmeto.everymail.journal.web.adapter.imap;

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
 * IMAP mail store adapter stub; apart from isRetry, every operation is unsupported.
 */
public class ImapMailStoreAdapter implements IMailStoreAdapter {

    /**
     * Throws before reading any argument, so a null server, username or password gets the same
     * UnsupportedOperationException rather than a NullPointerException.
     */
    @Override
    public IMailStoreAuthenticator getAuthenticator(IMailServer server, String username, String password) throws ExchangeSyncException {
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * All three connect overloads fail the same way whatever host or authenticator is passed, and
     * no session is created.
     */
    @Override
    public IMailStoreSession connect(IMailServer server, IMailStoreHost host, IAuthenticator authenticator) throws ExchangeSyncException {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public IMailStoreSession connect(IMailStoreFlavor flavor, IMailStoreHost host, IAuthenticator authenticator) throws ExchangeSyncException {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public IMailStoreSession connect(IMailStoreHost host, IAuthenticator authenticator) throws ExchangeSyncException {
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * The declared ExchangeSyncException is never raised here, and the unchecked exception
     * bypasses handlers written for it.
     */
    @Override
    public void delete(String path) throws ExchangeSyncException {
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * Nothing can be connected, yet disconnect still throws, so cleanup code that calls it in a
     * finally block would replace any earlier exception with this one.
     */
    @Override
    public void disconnect() throws ExchangeSyncException {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public IMailStoreAuthenticator getBackupAuthenticator(IMailServer adminServer) throws ExchangeSyncException {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public IMailStoreFolder getFolder(String mailboxFolder) throws ExchangeSyncException {
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * Unlike most methods here, getHost declares no checked exception, but it still fails at once
     * for any hostname, port or ssl flag.
     */
    @Override
    public IMailStoreHost getHost(String hostname, String mailboxServer, int mailboxPort, boolean ssl) {
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * No stream is opened, so the caller has nothing to close.
     */
    @Override
    public InputStream getItemStream(String path) throws ExchangeSyncException {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public IMailStoreAuthenticator getJournalAuthenticator(IMailServer adminServer) throws ExchangeSyncException {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public IMailStoreHost getMailboxHost(IMailServer adminServer, IMailbox mailbox) throws ExchangeSyncException {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public IMailStoreHost getMailboxHost(IMailServer adminServer, String mailbox) throws ExchangeSyncException {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public IMailStoreHost getPublicHost(IMailServer adminServer) throws ExchangeSyncException {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public IMailStoreHost getServerHost(IMailServer adminServer) throws ExchangeSyncException {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public IMailStoreSession getSession() {
        // Throws instead of returning null, so a null check cannot be used to detect the missing
        // session.
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * The only member that returns a result, a constant true that no earlier call can change
     * because the class keeps no state.
     */
    @Override
    public boolean isRetry() {
        return true;
    }

    /**
     * Both listFolders overloads throw whether or not a filter is given, so an empty collection is
     * never returned.
     */
    @Override
    public Collection<IMailStoreFolder> listFolders(IMailServer server, IMailbox mailbox, IMailStoreFolderFilter filter) throws ExchangeSyncException {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public Collection<IMailStoreFolder> listFolders(IMailServer server, IMailbox mailbox) throws ExchangeSyncException {
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * Throws instead of returning false, so a failed host check is reported through the exception
     * rather than the boolean.
     */
    @Override
    public boolean test(IMailStoreHost host) throws ExchangeSyncException {
        throw new UnsupportedOperationException("Not supported");
    }


    /**
     * Throws instead of returning false, even though no connection can exist.
     */
    @Override
    public boolean isConnected() {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public Collection<IMailStoreContact> listContacts(IMailServer server, IMailbox mailbox, IMailStoreContactFilter filter) throws ExchangeSyncException {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public Collection<IMailStoreContact> listContacts(IMailServer server, IMailbox mailbox) throws ExchangeSyncException {
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * This date-bounded variant fails like the other listContacts overloads, and modifiedAfter is
     * never read, whether it is null or not.
     */
    @Override
    public Collection<IMailStoreContact> listContacts(IMailServer server, IMailbox mailbox, IMailStoreContactFilter filter, Date modifiedAfter) throws ExchangeSyncException {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public boolean test(IMailStoreHost host, String mailbox) throws ExchangeSyncException {
        throw new UnsupportedOperationException("Not supported");
    }

}
