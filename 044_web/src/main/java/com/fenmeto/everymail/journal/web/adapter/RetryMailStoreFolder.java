/*
 * Wraps another mail store folder and forwards every call to it. Only delete, getItems and the two
 * getSubFolders calls retry: if one throws an ExchangeSyncException whose retry flag is set, the
 * wrapper reconnects through the adapter, gives the new session to the wrapped folder, and repeats
 * the call once. A second failure goes to the caller unchanged, and so does any exception without
 * the retry flag. The other methods pass straight through with no retry.
 */
package com.fenmeto.everymail.journal.web.adapter;

import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreAdapter;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreAuthenticator;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreFolder;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreFolderFilter;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreHost;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreMailItem;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreSession;

import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * This implementation of IMailStoreFolder performs operations and if
 * an ExchangeSyncException is caught with retry = true, it tries to
 * reconnect once and then reattempt the operation.
 */
public class RetryMailStoreFolder implements IMailStoreFolder {
	private static Logger logger = Logger.getLogger(RetryMailStoreFolder.class);
	
	/**
	 * Wrapped folder that receives every call; its session is replaced after each reconnect, so
	 * later calls use the new connection too.
	 */
	private IMailStoreFolder folder;
	/**
	 * Used only by reconnect; its current session must still give the host and authenticator to
	 * connect with.
	 */
	private IMailStoreAdapter adapter;
	
	public RetryMailStoreFolder(IMailStoreAdapter adapter, IMailStoreFolder folder) {
		this.folder = folder;
		this.adapter = adapter;
	}
	
	@Override
	public void delete(IMailStoreMailItem item) throws ExchangeSyncException {
		try {
			folder.delete(item);
		} catch (ExchangeSyncException e) {
			// Only exceptions with the retry flag lead to a reconnect; the second delete is
			// outside the try, so if it fails the exception reaches the caller.
			if (e.isRetry()) {
				IMailStoreSession session = reconnect();
				// The new session must be set before the repeat, or the repeat would run on the
				// session that just failed.
				folder.setSession(session);
				folder.delete(item);
			} else {
				throw e;
			}
		}
	}

	@Override
	public StoreFolderType getFolderType() {
		return folder.getFolderType();
	}

	@Override
	public IMailStoreHost getHost() throws ExchangeSyncException {
		return folder.getHost();
	}

	@Override
	public int getItemCount() throws ExchangeSyncException {
		return folder.getItemCount();
	}

	@Override
	public Collection<IMailStoreMailItem> getItems(int start, int end)
			throws ExchangeSyncException {
		try {
			return folder.getItems(start, end);
		} catch (ExchangeSyncException e) {
			// Same single retry as delete; a result is returned only from the first attempt or the
			// one repeat.
			if (e.isRetry()) {
				IMailStoreSession session = reconnect();
				folder.setSession(session);
				return folder.getItems(start, end);
			} else {
				throw e;
			}
		}
	}

	@Override
	public IMailStoreFolder getParentFolder() throws ExchangeSyncException {
		return folder.getParentFolder();
	}

	@Override
	public String getRelativePath() throws ExchangeSyncException {
		return folder.getRelativePath();
	}

	@Override
	public Collection<IMailStoreFolder> getSubFolders()
			throws ExchangeSyncException {
		try {
			return folder.getSubFolders();
		} catch (ExchangeSyncException e) {
			// One reconnect and one repeat at most; a second retry-flagged failure is not caught
			// again.
			if (e.isRetry()) {
				IMailStoreSession session = reconnect();
				folder.setSession(session);
				return folder.getSubFolders();
			} else {
				throw e;
			}
		}
	}

	@Override
	public Collection<IMailStoreFolder> getSubFolders(
			IMailStoreFolderFilter filter) throws ExchangeSyncException {
		
		try {
			return folder.getSubFolders(filter);
		} catch (ExchangeSyncException e) {
			// Same rule with the filter passed unchanged to both attempts.
			if (e.isRetry()) {
				IMailStoreSession session = reconnect();
				folder.setSession(session);
				return folder.getSubFolders(filter);
			} else {
				throw e;
			}
		}
	}

	@Override
	public String getAbsolutePath() throws ExchangeSyncException {
		return folder.getAbsolutePath();
	}

	@Override
	public String getDisplayName() throws ExchangeSyncException {
		return folder.getDisplayName();
	}

	@Override
	public String getId() throws ExchangeSyncException {
		return folder.getId();
	}

	@Override
	public IMailStoreSession getSession() {
		return folder.getSession();
	}
	
	@Override
	public void setSession(IMailStoreSession session) {
		folder.setSession(session);
	}

	@Override
	public void setParentFolder(IMailStoreFolder f) {
		folder.setParentFolder(f);		
	}

	/**
	 * Reads the host and authenticator from the adapter's session before calling disconnect, then
	 * connects with them again and returns the new session. A disconnected adapter is logged as an
	 * error, but the reconnect still goes ahead. Exceptions from disconnect or connect are not
	 * caught here.
	 */
	protected IMailStoreSession reconnect() throws ExchangeSyncException {
		IMailStoreSession session = folder.getSession();
		if (!adapter.isConnected()) {
			logger.error(new StringBuilder().append("Attempted to reconnect a disconnected adapter [").append(getClass().getSimpleName()).append("]. Ensure adapter is connected prior to use.  Reconnect will be attempted.").toString());
		}
		IMailStoreHost host = adapter.getSession().getHost();
		IMailStoreAuthenticator authenticator = adapter.getSession().getAuthenticator();
		if (logger.isInfoEnabled()) {
			logger.info(new StringBuilder().append("Retry error caught for server [").append(host).append("].  Attempting reconnect...").toString());
		}
		// Disconnect comes before connect so the adapter starts its new connection from a closed
		// state.
		adapter.disconnect();
		session = adapter.connect(host, authenticator);
		if (logger.isInfoEnabled()) {
			logger.info(new StringBuilder().append("[").append(host).append("] reconnected").toString());
		}
		return session;
	}
	
}
