/*
 * Front end over one mail store adapter, whose class is chosen at run time by name and which is
 * wrapped in RetryMailStoreAdapter when the adapter asks for retries. The server-based constructor
 * finds the adapter class through the server type's flavor and a database session; the
 * protocol-based one takes it directly and leaves no server. A connect method must succeed before
 * listFolders or getFolder, which check the connected flag. The backup and journal entry points
 * fetch credentials from the adapter and pass them to connect(auth), which also needs a server.
 */
package com.fenmeto.everymail.journal.web.adapter;

import com.fenmeto.everymail.journal.error.AuthenticationException;
import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.web.bean.SimpleMailbox;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.domain.Protocol;
import com.fenmeto.everymail.journal.web.domain.StoreProtocol;
import com.fenmeto.everymail.journal.web.flavor.FlavorFactory;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreAdapter;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreAuthenticator;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreFlavor;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreFolder;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreFolderFilter;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreHost;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreSession;
import com.fenmeto.everymail.journal.web.interfaces.IMailbox;
import com.fenmeto.util.EmptyUtil;

import java.util.Collection;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class MailStore {

    private static Logger     logger    = Logger.getLogger(MailStore.class);
    protected IMailStoreAdapter adapter;
    /**
     * Set by each successful connect and cleared by disconnect; listFolders and getFolder refuse
     * to run while it is false.
     */
    boolean                      connected = false;
    /**
     * Last session returned by the adapter; each connect overwrites it.
     */
    IMailStoreSession             session   = null;
    /**
     * Stays null when built from a Protocol, in which case connect(auth) throws at once.
     */
    MailServer                server    = null;

    public MailStore (MailServer server, Session session) throws ExchangeSyncException {
        try {
            this.server = server;
            logger.info("Initializing MailStore adaptor for server [" + server.getName() + "]");

            IMailStoreFlavor flavor = FlavorFactory.getInstance().getFlavor(server.getMailServerType());

            StoreProtocol protocol = flavor.getStoreProtocol(session);
            // The protocol names the adapter class, which is created through its no-argument
            // constructor; any lookup or reflection failure is wrapped in ExchangeSyncException by
            // the catch below.
            adapter = (IMailStoreAdapter)Class.forName(protocol.getAdapter()).newInstance();

            // Allow retries if required
            if (adapter.isRetry())
                adapter = new RetryMailStoreAdapter(adapter);
        }
        catch (Exception e) {
            throw new ExchangeSyncException(e);
        }
    }
    
    
    public MailStore (Protocol protocol) throws ExchangeSyncException {
        try {
            adapter = (IMailStoreAdapter)Class.forName(protocol.getAdapter()).newInstance();

            // Allow retries if required
            if (adapter.isRetry())
                adapter = new RetryMailStoreAdapter(adapter);
        }
        catch (Exception e) {
            throw new ExchangeSyncException(e);
        }
    }
    
    
    public boolean test (IMailStoreHost host) throws ExchangeSyncException {
        return adapter.test(host);
    }


    public IMailStoreSession connectForBackup () throws ExchangeSyncException, AuthenticationException {
        IMailStoreAuthenticator auth = adapter.getBackupAuthenticator(server);
        // A blank username means the stored backup credentials were never filled in, so an
        // AuthenticationException is thrown before any connect is tried.
        if (EmptyUtil.isEmpty(auth.getUsername()))
            throw new AuthenticationException("Backup authenticator credentials incomplete.  Run Setup Wizard");

        return connect(auth);
    }


    public IMailStoreSession connectForJournal () throws ExchangeSyncException, AuthenticationException {
        IMailStoreAuthenticator auth = adapter.getJournalAuthenticator(server);
        // Same check as for backup, against the journal credentials.
        if (EmptyUtil.isEmpty(auth.getUsername()))
            throw new AuthenticationException("Journal authenticator credentials incomplete.  Run Setup Wizard");

        return connect(auth);
    }


    /**
     * Tries up to two hosts. With journaling active and a journal set, the first host is the
     * journal mailbox; otherwise it is the authenticator's mailbox name. If the adapter throws
     * ExchangeSyncException, a second host is built from a mailbox whose address, username and
     * name are all the authenticator's username, and connect is tried once more. If that also
     * fails, the second error is only logged and the first is thrown, so callers see the failure
     * from the preferred host.
     */
    public IMailStoreSession connect (IMailStoreAuthenticator auth) throws ExchangeSyncException {
        if (server == null)
            throw new ExchangeSyncException(MailServer.class.getSimpleName() + " not specified.  Cannot connect");

        IMailStoreHost host = null;

        // If journaling is active, connect to the journal mailbox
        if (server.isJournalActive() && server.getJournal() != null) {

            // Set the host to the journal host, as it should supercede the authenticator's
            // username
            host = adapter.getMailboxHost(server, server.getJournal());
        }
        else {
            // Set the host to the authenticator's mailbox
            host = adapter.getMailboxHost(server, auth.getMailboxName());
        }

        try {
            // connected is set only after the adapter returns, so a failed attempt leaves the flag
            // as it was.
            session = adapter.connect(server, host, auth);
            connected = true;
        }
        catch (ExchangeSyncException e) {

            // There was a problem connecting using either the default connection string,
            // or the mailbox name specified in the auth object.  We will try one more
            // time with a mailbox named after the authenticator's username.
            SimpleMailbox authbox = new SimpleMailbox();
            authbox.setEmailAddress(auth.getUsername());
            authbox.setUsername(auth.getUsername());
            authbox.setName(auth.getUsername());

            host = adapter.getMailboxHost(server, authbox);

            try {
                ErrorHandler.handleWarning(e, "Failed to connect to server [" + server.getHost() + "] using user [" + auth.getUsername() + "] at [" + host.getConnectionString() + "] using default connection string.  Used authenticator's mailbox instead.");

                session = adapter.connect(server, host, auth);
                connected = true;
            }
            catch (ExchangeSyncException e2) {

                // Log the second failure and rethrow the original error
                ErrorHandler.handleError(e2, "Failed to connect to server [" + server.getHost() + "] [" + auth.getUsername() + "] for domain [" + auth.getDomain() + "] using either default connection string, or authenticator's mailbox.");
                throw e;
            }
        }

        return session;
    }
    
    
    /**
     * Connects to a host chosen by the caller, with no fallback host; the stored server is passed
     * as is and is null for a Protocol-built store.
     */
    public IMailStoreSession connect (IMailStoreHost host, IMailStoreAuthenticator auth) throws ExchangeSyncException, AuthenticationException {
        // Connect to the server
        session = adapter.connect(server, host, auth);
        connected = true;

        return session;
    }


    /**
     * Takes the flavor from the caller instead of deriving it from the stored server, again with
     * no fallback host.
     */
    public IMailStoreSession connect (IMailStoreFlavor flavor, IMailStoreHost host, IMailStoreAuthenticator auth) throws ExchangeSyncException, AuthenticationException {
        // Connect to the server
        session = adapter.connect(flavor, host, auth);
        connected = true;

        return session;
    }


    /**
     * Does nothing when there is no adapter; otherwise the flag is cleared only after the
     * adapter's disconnect returns, so a failing disconnect leaves the store marked connected.
     */
    public void disconnect () throws ExchangeSyncException {
        if (adapter != null) {
            adapter.disconnect();
            connected = false;
        }
    }

    
    public Collection<IMailStoreFolder> listFolders (IMailbox mailbox) throws ExchangeSyncException {
        assertConnected();

        return adapter.listFolders(server, mailbox);
    }

    
    public Collection<IMailStoreFolder> listFolders (IMailbox mailbox, IMailStoreFolderFilter filter) throws ExchangeSyncException {
        assertConnected();

        return adapter.listFolders(server, mailbox, filter);
    }


    public IMailStoreFolder getFolder (String path) throws ExchangeSyncException {
        assertConnected();
        return adapter.getFolder(path);
    }


    /**
     * Checks only the local flag, not whether the adapter's connection is still alive.
     */
    private void assertConnected () throws ExchangeSyncException {
        if (!this.connected)
            throw new ExchangeSyncException("Mail store not connected.");
    }
    
    
    /**
     * Returns the adapter, possibly retry-wrapped; calls made on it directly skip the connected
     * check.
     */
    public IMailStoreAdapter getAdapter () {
        return adapter;
    }
}
