/*
 * Wraps another mail store adapter and retries a failed operation once after reconnecting. connect
 * records the flavor, host and authenticator it was given, and reconnect reuses them to disconnect
 * and connect the wrapped adapter again. Folder, item stream, contact, delete and single-host test
 * operations catch ExchangeSyncException: when the exception reports isRetry they reconnect and
 * call the wrapped adapter a second time, letting any second failure propagate, and otherwise they
 * rethrow. Authenticator and host lookups, disconnect and the two-argument test pass straight
 * through.
 */
package com.fenmeto.everymail.journal.web.adapter;

import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.web.flavor.FlavorFactory;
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

import org.apache.log4j.Logger;

public class RetryMailStoreAdapter implements IMailStoreAdapter {
    
    private static Logger  logger    = Logger.getLogger(RetryMailStoreAdapter.class);
    /**
     * The wrapped adapter that does the real work; every call ends up here.
     */
    protected IMailStoreAdapter adapter;
    /**
     * host, authenticator and flavor hold the last connect arguments so reconnect can repeat that
     * connect; they stay null until connect is first called.
     */
    protected IMailStoreHost host;
    protected IAuthenticator authenticator;
    protected IMailStoreFlavor flavor;
    
    public RetryMailStoreAdapter (IMailStoreAdapter adapter) {
        this.adapter = adapter;
    }
    
    
    public IMailStoreAuthenticator getAuthenticator (IMailServer server, String username, String password) throws ExchangeSyncException {
        return adapter.getAuthenticator(server, username, password);
    }


    /**
     * All connect overloads end here, so this is the one place the reconnect arguments are
     * captured. The fields are overwritten before the inner connect, so they hold the new values
     * even if that connect fails. Session debug output follows this class's logger level.
     */
    public IMailStoreSession connect (IMailStoreFlavor flavor, IMailStoreHost host, IAuthenticator authenticator) throws ExchangeSyncException {
        this.host = host;
        this.authenticator = authenticator;
        this.flavor = flavor;
        
        IMailStoreSession session = adapter.connect(flavor, host, authenticator);
        
        // Enable or disable debug
        session.setDebug(logger.isDebugEnabled());
        
        return session;
    }
    
    
    /**
     * Resolves the flavor from the server through FlavorFactory; a null server gives a null
     * flavor, which is then stored and passed on as is.
     */
    public IMailStoreSession connect (IMailServer server, IMailStoreHost host, IAuthenticator authenticator) throws ExchangeSyncException {
        IMailStoreFlavor flavor = null;
        if (server != null)
            flavor = FlavorFactory.getInstance().getFlavor(server);
        
        return connect(flavor, host, authenticator);
    }
    
    
    /**
     * The cast selects the flavor overload, since a bare null would match both the flavor and the
     * server overloads and not compile.
     */
    public IMailStoreSession connect (IMailStoreHost host, IAuthenticator authenticator) throws ExchangeSyncException {
        return connect((IMailStoreFlavor)null, host, authenticator);
    }

    
    /**
     * Retry pattern shared by the operations below: one attempt, then on a retryable
     * ExchangeSyncException a reconnect and exactly one more attempt whose failure is not caught;
     * a non-retryable error is rethrown unchanged. Example: a getFolder that fails once with
     * isRetry true and then succeeds returns the folder from the second call.
     */
    public void delete (String path) throws ExchangeSyncException {
        try {
            adapter.delete(path);
        } catch (ExchangeSyncException e) {
            if (e.isRetry()) {
                reconnect();
                adapter.delete(path);
             }
            else {
                throw e;
            }
        }
    }

    
    /**
     * Disconnects the wrapped adapter but keeps the stored connect arguments, so a later reconnect
     * can still use them.
     */
    public void disconnect () throws ExchangeSyncException {
        adapter.disconnect();
    }

    
    public IMailStoreAuthenticator getBackupAuthenticator (IMailServer server) throws ExchangeSyncException {
        return adapter.getBackupAuthenticator(server);
    }

    
    public IMailStoreFolder getFolder (String path) throws ExchangeSyncException {
        try {
            return adapter.getFolder(path);
        } catch (ExchangeSyncException e) {
            if (e.isRetry()) {
                logger.warn("An error occurred accessing a folder for [" + path + "].  A reconnect will be attempted", e);
                reconnect();
                return adapter.getFolder(path); 
            }
            else {
                throw e;
            }
        }
    }

    
    public IMailStoreHost getHost (String hostname, String url, int port, boolean secure) {
        return adapter.getHost(hostname, url, port, secure);
    }

    
    public InputStream getItemStream (String path) throws ExchangeSyncException {
        try {
            return adapter.getItemStream(path);
        } catch (ExchangeSyncException e) {
            if (e.isRetry()) {
                // The warning carries the first exception, so that failure is still logged even
                // when the retry succeeds.
                logger.warn("An error occurred accessing an item stream for [" + path + "].  A reconnect will be attempted", e);
                reconnect();
                return adapter.getItemStream(path); 
            }
            else {
                throw e;
            }
        }
    }

    
    public IMailStoreAuthenticator getJournalAuthenticator (IMailServer server) throws ExchangeSyncException {
        return adapter.getJournalAuthenticator(server);
    }

    
    public IMailStoreHost getMailboxHost (IMailServer server, IMailbox mailbox) throws ExchangeSyncException {
        return adapter.getMailboxHost(server, mailbox);
    }

    
    public IMailStoreHost getMailboxHost (IMailServer server, String mailbox) throws ExchangeSyncException {
        return adapter.getMailboxHost(server, mailbox);
    }

    
    public IMailStoreHost getPublicHost (IMailServer server) throws ExchangeSyncException {
        return adapter.getPublicHost(server);
    }

    public IMailStoreHost getServerHost (IMailServer server) throws ExchangeSyncException {
        return adapter.getServerHost(server);
    }

    
    /**
     * Each listContacts and listFolders overload logs the server host when a server is given, then
     * retries with the same arguments.
     */
    public Collection<IMailStoreContact> listContacts (IMailServer server, IMailbox mailbox, IMailStoreContactFilter filter) throws ExchangeSyncException {
        try {
            return adapter.listContacts(server, mailbox, filter);
        } catch (ExchangeSyncException e) {
            if (e.isRetry()) {
                if (server != null)
                    logger.warn("An error occurred while listing contacts for  [" + server.getHost() + "].  A reconnect will be attempted", e);
                else
                    logger.warn("An error occurred while listing contacts for.  A reconnect will be attempted", e);
                reconnect();
                return adapter.listContacts(server, mailbox, filter); 
            } else {
                throw e;
            }
        }
    }


    public Collection<IMailStoreContact> listContacts (IMailServer server, IMailbox mailbox) throws ExchangeSyncException {
        try {
            return adapter.listContacts(server, mailbox);
        } catch (ExchangeSyncException e) {
            if (e.isRetry()) {
                if (server != null)
                    logger.warn("An error occurred while listing contacts for  [" + server.getHost() + "].  A reconnect will be attempted", e);
                else
                    logger.warn("An error occurred while listing contacts for.  A reconnect will be attempted", e);
                reconnect();
                return adapter.listContacts(server, mailbox); 
            } else {
                throw e;
            }
        }
    }

    
    public Collection<IMailStoreContact> listContacts (IMailServer server, IMailbox mailbox, IMailStoreContactFilter filter, Date modifiedAfter) throws ExchangeSyncException {
        try {
            return adapter.listContacts(server, mailbox, filter, modifiedAfter);
        } catch (ExchangeSyncException e) {
            if (e.isRetry()) {
                if (server != null)
                    logger.warn("An error occurred while listing contacts for  [" + server.getHost() + "].  A reconnect will be attempted", e);
                else
                    logger.warn("An error occurred while listing contacts for.  A reconnect will be attempted", e);
                reconnect();
                return adapter.listContacts(server, mailbox, filter, modifiedAfter); 
            } else {
                throw e;
            }
        }
    }

    
    public Collection<IMailStoreFolder> listFolders (IMailServer server, IMailbox mailbox) throws ExchangeSyncException {
        try {
            return adapter.listFolders(server, mailbox);
        } catch (ExchangeSyncException e) {
            if (e.isRetry()) {
                if (server != null)
                    logger.warn("An error occurred while listing folders for  [" + server.getHost() + "].  A reconnect will be attempted", e);
                else
                    logger.warn("An error occurred while listing folders for.  A reconnect will be attempted", e);


                reconnect();
                return adapter.listFolders(server, mailbox); 
            } else {
                throw e;
            }
        }
    }

    
    public Collection<IMailStoreFolder> listFolders (IMailServer server, IMailbox mailbox, IMailStoreFolderFilter filter) throws ExchangeSyncException {
        try {
            return adapter.listFolders(server, mailbox, filter);
        } catch (ExchangeSyncException e) {
            if (e.isRetry()) {
                if (server != null)
                    logger.warn("An error occurred while listing folders for  [" + server.getHost() + "].  A reconnect will be attempted", e);
                else
                    logger.warn("An error occurred while listing folders for.  A reconnect will be attempted", e);
                reconnect();
                return adapter.listFolders(server, mailbox, filter); 
            } else {
                throw e;
            }
        }
    }

    
    /**
     * Unlike the two-argument test at the end, this one is retried.
     */
    public boolean test (IMailStoreHost host) throws ExchangeSyncException {
        try {
            return adapter.test(host);
        } catch (ExchangeSyncException e) {
            if (e.isRetry()) {
                reconnect();
                return adapter.test(host); 
            } else {
                throw e;
            }
        }
    }

    
    /**
     * Needs an earlier connect so the stored host and authenticator are set. If the wrapped
     * adapter already reports itself disconnected, an error is logged but the reconnect still goes
     * ahead. The disconnect and connect calls go through this wrapper, so connect stores the same
     * arguments again and resets session debug. A failure in either call reaches the calling
     * operation in place of its first error.
     */
    protected void reconnect () throws ExchangeSyncException {
        if (!adapter.isConnected()) {
            logger.error("Attempted to reconnect a disconnected adapter [" + 
                         this.getClass().getSimpleName() +
                         "]. Ensure adapter is connected prior to use.  Reconnect will be attempted.");
        }
        
        if (logger.isInfoEnabled())
            logger.info("Retry error caught for server [" + host + "].  Attempting reconnect...");

        disconnect();
        connect(flavor, host, authenticator);

        if (logger.isInfoEnabled())
            logger.info("[" + host + "] reconnected");
    }

    
    /**
     * Holds no session of its own; the wrapped adapter's session is returned.
     */
    public IMailStoreSession getSession () {
        return adapter.getSession();
    }


    /**
     * Always false, so code that wraps an adapter when isRetry is true, as MailStore does, does
     * not wrap this wrapper again.
     */
    public boolean isRetry () {
        return false;
    }


    /**
     * Connection state comes only from the wrapped adapter.
     */
    public boolean isConnected () {
        return adapter.isConnected();
    }


    /**
     * No retry here; a failure goes straight to the caller.
     */
    public boolean test (IMailStoreHost host, String mailbox) throws ExchangeSyncException {
        return adapter.test(host, mailbox);
    }
}
