/*
 * Works with a mailbox through Exchange Web Services by way of EwsExchangeSyncService. connect
 * checks the host and authenticator types and builds the service binding. It then tests the login
 * by asking for the inbox folder id, and stores the connected flag and a session. delete,
 * getFolder, getItemStream, listContacts and listFolders all use that binding and session, so
 * connect must run first. The test methods only report the stored flag. getHost, getPublicHost and
 * getServerHost log a warning and return an empty host.
 */
package com.fenmeto.everymail.journal.web.adapter.ews;

import com.microsoft.schemas.exchange.services._2006.types.BaseFolderType;
import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.error.MessageNotFoundException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.adapter.exchange.ExchangeMailStoreAuthenticator;
import com.fenmeto.everymail.journal.web.domain.MailServer;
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
import com.fenmeto.everymail.journal.web.model.EwsExchangeSyncService;
import com.fenmeto.ews.model.ExchangeWebServiceBinding;

import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;

import org.apache.log4j.Logger;

public class EwsMailStoreAdapter implements IMailStoreAdapter {

	static Logger logger = Logger.getLogger(EwsMailStoreAdapter.class);
	
	/**
	 * Set true only after the inbox lookup returns an id; cleared by disconnect.
	 */
	boolean connected = false;
    /**
     * Located during connect and used by getItemStream and listFolders; delete, getFolder and
     * listContacts locate their own service instead.
     */
    private EwsExchangeSyncService ewsExchangeSyncService = null;
    /**
     * Binding built from the host and credentials in connect; every service call passes it.
     */
    private ExchangeWebServiceBinding esb = null;
    /**
     * Created at the end of a successful connect; its host supplies the mailbox address for
     * delete, getFolder and getItemStream.
     */
    private EwsMailStoreSession ewsMailStoreSession;
    /**
     * Set only by the connect overload that takes an IMailServer; passed to parseFolder by
     * getFolder.
     */
    private IMailServer server = null;
	
    @Override
    public IMailStoreSession connect(IMailStoreHost host, IAuthenticator authenticator) throws ExchangeSyncException {
    	ExchangeMailStoreAuthenticator ewsAuthenticator = null;
    	
		// Both arguments are checked before any network call; the wrong type is logged with its
		// class name and fails with a generic message.
		if (authenticator instanceof ExchangeMailStoreAuthenticator) {
			ewsAuthenticator = (ExchangeMailStoreAuthenticator) authenticator;
		} else {
			logger.error(new StringBuilder().append("Invalid Authenticator class [").append(authenticator.getClass()).append("]").toString());
			throw new ExchangeSyncException("Internal authenticator application error");
		}
		
		EwsMailStoreHost ewsHost = null;
		if (host instanceof EwsMailStoreHost) {
			ewsHost = (EwsMailStoreHost) host;
		} else {
			logger.error(new StringBuilder().append("Invalid Host class [").append(host.getClass()).append("]").toString());
			throw new ExchangeSyncException("Invalid host application error");
		}

    	try {
    		String userName = ewsAuthenticator.getUsername();
    		String passWord = ewsAuthenticator.getPassword();
    		String hostname = ewsHost.getHost();
    		String ntDomain = authenticator.getDomain();
    		int port = ewsHost.getPort();    		
    		String ewsPath = ewsHost.getEwsPath();
    		boolean secure = ewsHost.isSecure();
    		
            ewsExchangeSyncService = ServiceLocator.locate(EwsExchangeSyncService.class);
			esb = new ExchangeWebServiceBinding(userName, passWord, secure, ewsPath, hostname, ntDomain, port);
	        
	        // -- check if can login
	        String inboxId = ewsExchangeSyncService.getInboxFolderId(esb);

	        // A null inbox id counts as a failed login: the flag is cleared and the call fails
	        // with the user name in the message.
	        if (inboxId != null) {
	            connected = true;
	            logger.info("Connected via EWS! InboxId = " + inboxId);
	        } else {
	        	connected = false;
	            throw new ExchangeSyncException(new StringBuilder().append("Unable to obtain access for user [").append(userName).append("] while attempting to connecting to Exchange Web Services").toString());
	        }
		} catch (RemoteException e) {
			throw new ExchangeSyncException(e);
		}  
        
        // The authenticator must be an EwsMailStoreAuthenticator for this cast to succeed; the
        // check above only ensures the Exchange base type.
        ewsMailStoreSession = new EwsMailStoreSession(ewsHost, (EwsMailStoreAuthenticator) ewsAuthenticator);
        
        return ewsMailStoreSession;
    }

    
	
	@Override
	public IMailStoreSession connect(IMailServer server, IMailStoreHost host,
			IAuthenticator authenticator) throws ExchangeSyncException {
		// The flavor is resolved for the server, but the overload it is passed to ignores it.
		IMailStoreFlavor flavor = FlavorFactory.getInstance().getFlavor(server);
		this.server = server;
		return connect(flavor, host, authenticator);
	}

	@Override
	public IMailStoreSession connect(IMailStoreFlavor flavor,
			IMailStoreHost host, IAuthenticator authenticator) throws ExchangeSyncException {
		// Ignores the flavor and connects with the host and authenticator alone.
		return connect(host, authenticator);
	}


	@Override
	public void delete(String ewsId) throws ExchangeSyncException{
		EwsExchangeSyncService ewsExchangeSyncService = ServiceLocator.locate(EwsExchangeSyncService.class);
		// Needs the session from connect to know which mailbox holds the item.
		String mailboxEmailAddress = ewsMailStoreSession.getHost().getMailbox();
		try {
			ewsExchangeSyncService.deleteItem(esb, mailboxEmailAddress, ewsId);
		} catch (RemoteException e) {
			throw new ExchangeSyncException(e);
		}
	}
	


	@Override
	public void disconnect() throws ExchangeSyncException {
		// When connect never built a binding, only the flag is cleared; if esb.disconnect throws,
		// the flag stays true because the exception leaves first.
		if (esb != null) {
			try {
        		esb.disconnect();
        	} catch (RemoteException e) {
        		throw new ExchangeSyncException(e);
			}
		}
        connected = false;
	}

	@Override
	public IMailStoreAuthenticator getAuthenticator(IMailServer server, String username, String password) throws ExchangeSyncException {
		String host = server.getHost();
		// The domain always comes from the server's journal authenticator, whatever user name is
		// passed.
		String domain = server.getJournalAuthenticator().getDomain();
		EwsMailStoreAuthenticator ewsAuth = new EwsMailStoreAuthenticator(host, username, password, domain);
		return ewsAuth;
	}

	@Override
	public IMailStoreAuthenticator getBackupAuthenticator(IMailServer server) throws ExchangeSyncException {
		EwsMailStoreAuthenticator ewsAuth = new EwsMailStoreAuthenticator(server.getBackupAuthenticator(), server.getHost());
		return ewsAuth;
	}
	
	@Override
	public IMailStoreFolder getFolder(String ewsItemId) throws ExchangeSyncException{
		EwsExchangeSyncService ewsExchangeSyncService = ServiceLocator.locate(EwsExchangeSyncService.class);
		String mailboxEmailAddress = ewsMailStoreSession.getHost().getMailbox();
		try {
			BaseFolderType ewsFolder = ewsExchangeSyncService.getFolderById(esb, ewsItemId, mailboxEmailAddress);
			// The server passed here is the one stored by connect(IMailServer, ...) and is still
			// null if only the other connect overloads were used.
			IMailStoreFolder folder = ewsExchangeSyncService.parseFolder(esb, this, server, ewsFolder, null);
			return folder;
		} catch (RemoteException e) {
			throw new ExchangeSyncException(e);
		}
	}


	@Override
	public IMailStoreHost getHost(String hostname, String url, int port, boolean secure) {
		// All arguments are ignored.
		logger.warn("NOT IMPLEMENTED");
		return new EwsMailStoreHost();
	}


	@Override
	public InputStream getItemStream(String pathEwsItemId) throws ExchangeSyncException {
        InputStream stream = null;
        // Uses the session from connect to find the mailbox address.
        String mailBoxEmailAddress = getSession().getHost().getMailbox();
        String id = pathEwsItemId;
    	try {
			stream = ewsExchangeSyncService.getMimeContent(esb, mailBoxEmailAddress, pathEwsItemId);
		} catch (RemoteException e) {
			throw new ExchangeSyncException(e);
		}
        // A null stream from the service means the item was not found, and is reported with its id
        // and mailbox.
        if (stream == null) {
        	throw new MessageNotFoundException(new StringBuilder().append("Message [").append(id).append("] for mailbox [").append(mailBoxEmailAddress).append("] not found.").toString());
        }
    
        return stream;		
	}


	@Override
	public IMailStoreAuthenticator getJournalAuthenticator(IMailServer server) throws ExchangeSyncException {
		EwsMailStoreAuthenticator eAuth = new EwsMailStoreAuthenticator(server.getJournalAuthenticator(), server.getHost());
		return eAuth;
	}


	@Override
	public IMailStoreHost getMailboxHost(IMailServer server, IMailbox mailbox) throws ExchangeSyncException {
		IMailStoreFlavor flavor = FlavorFactory.getInstance().getFlavor(server);
		// The flavor turns the mailbox into a path string, which the string overload puts on the
		// host.
		String mailboxId = flavor.getMailboxPath(mailbox);
		return getMailboxHost(server, mailboxId);
    }

	@Override
	public IMailStoreHost getMailboxHost(IMailServer server, String mailbox) throws ExchangeSyncException {
		// The server must be a MailServer; port, security and form-based auth settings all come
		// from it.
		MailServer mServer = (MailServer) server;
		EwsMailStoreHost h = new EwsMailStoreHost(server.getHost(), mServer.getExchangeMailboxPath());
		h.setMailbox(mailbox);
		h.setPort(mServer.getPort());
		h.setSecure(mServer.isSecure());
		h.setFormBasedAuth(mServer.isFormBasedAuth());
		h.setFormBasedAuthUri(mServer.getFormBasedAuthUri());
		return h;
	}
	
	@Override
	public IMailStoreHost getPublicHost(IMailServer server) throws ExchangeSyncException {
		logger.warn("getPublicHost not implemented");
		return new EwsMailStoreHost();
	}
	
	@Override
	public IMailStoreHost getServerHost(IMailServer server) throws ExchangeSyncException {
		logger.warn("getServerHost not implemented");
		return new EwsMailStoreHost();
	}
	
	@Override
	public IMailStoreSession getSession() {
		return ewsMailStoreSession;
	}


	@Override
	public boolean isConnected() {
		return connected;
	}


	@Override
	public boolean isRetry() {
		// Always false for EWS.
		return false;
	}

	@Override
	public Collection<IMailStoreContact> listContacts(IMailServer server, IMailbox mailbox) throws ExchangeSyncException {
		// Same as the fuller overloads with no filter and no modification date.
		return listContacts(server, mailbox, null);
	}


	@Override
	public Collection<IMailStoreContact> listContacts(IMailServer server, IMailbox mailbox, IMailStoreContactFilter filter) throws ExchangeSyncException {
		return listContacts(server, mailbox, filter, null);
	}


	@Override
	public Collection<IMailStoreContact> listContacts(IMailServer server, IMailbox mailbox, IMailStoreContactFilter filter, Date modifiedAfter) throws ExchangeSyncException {
		// Logs only whether a filter is present, as true or false, not its contents.
		logger.info(new StringBuilder().append("Called listContacts for server [").append(server.getHost()).append("] against mailbox [").append(mailbox.getEmailAddress()).append("] with filtering:").append(filter == null ? "false" : "true").append(" and modifiedAfter = ").append(modifiedAfter).toString());
		EwsExchangeSyncService ewsService = ServiceLocator.locate(EwsExchangeSyncService.class);
		// Uses the binding from connect; unlike the other service calls here, no RemoteException
		// is caught.
		Collection<IMailStoreContact> contacts = ewsService.getContacts(esb, mailbox.getEmailAddress(), filter, modifiedAfter);
		
		return contacts;
	}

	@Override
	public Collection<IMailStoreFolder> listFolders(IMailServer server, IMailbox mailbox) throws ExchangeSyncException {
		return listFolders(server, mailbox, null);
	}


	@Override
	public Collection<IMailStoreFolder> listFolders(IMailServer server, IMailbox mailbox, IMailStoreFolderFilter filter) throws ExchangeSyncException {
		Collection<IMailStoreFolder> folders = null;
		try {
			// Passes this adapter and the given server so the service can build folder objects
			// tied to them.
			folders = ewsExchangeSyncService.getFolders(esb, this, server, mailbox.getEmailAddress(), filter);
		} catch (RemoteException e) {
			throw new ExchangeSyncException(e);
		}
		return folders;
	}


	@Override
	public boolean test(IMailStoreHost host, String mailbox) throws ExchangeSyncException {
		// Reports the flag from the last connect or disconnect; host and mailbox are not checked
		// and no request is made.
		return connected;
	}

	@Override
	public boolean test(IMailStoreHost host) throws ExchangeSyncException {
		return connected;
	}
}
