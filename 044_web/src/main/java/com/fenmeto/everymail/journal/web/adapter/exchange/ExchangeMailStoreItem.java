/*
 * Base for folders and messages in the Exchange store, holding the path, display name, id and
 * session they share. Getters return the stored fields as they are, and toString shows the display
 * name.
 */
package com.fenmeto.everymail.journal.web.adapter.exchange;

import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreItem;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreSession;

public abstract class ExchangeMailStoreItem implements IMailStoreItem {
	protected String path;
	protected String	displayName;
	protected String	id;
	
	/**
	 * Package-private, so subclasses in this package read the session directly.
	 */
	IMailStoreSession	session	= null;
	
	public ExchangeMailStoreItem(IMailStoreSession session, String relativePath) {
		this.path = relativePath;
		this.session = session;
	}

	@Override
	public String getDisplayName() throws ExchangeSyncException {
		return displayName;
	}

	@Override
	public String getId() throws ExchangeSyncException {
		return id;
	}

	@Override
	public String getAbsolutePath() throws ExchangeSyncException {
		return path;
	}
	
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public IMailStoreSession getSession() {
		return session;
	}

	@Override
	public void setSession(IMailStoreSession session) {
		this.session = session;
	}
	
	@Override
	public String  toString() {
		// Falls back to the default form only if getDisplayName throws; a null name is returned as
		// null.
		try {
			return this.getDisplayName();
		} catch (ExchangeSyncException e) {
			return super.toString();
		}
	}
}
