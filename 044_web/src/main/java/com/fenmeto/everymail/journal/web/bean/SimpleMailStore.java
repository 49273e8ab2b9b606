/*
 * Puts only a mail server type behind the IMailServer interface. The constructor stores the type,
 * and getMailServerType returns it. getBackupAuthenticator, getHost, getJournal,
 * getJournalAuthenticator and getLdapServers each throw UnsupportedOperationException, so callers
 * may use this object only to ask for its type.
 */
package com.fenmeto.everymail.journal.web.bean;

import com.fenmeto.everymail.journal.web.interfaces.IAuthenticator;
import com.fenmeto.everymail.journal.web.interfaces.ILdapHost;
import com.fenmeto.everymail.journal.web.interfaces.IMailServer;
import com.fenmeto.everymail.journal.web.interfaces.IMailServerType;
import com.fenmeto.everymail.journal.web.interfaces.IMailbox;

import java.util.List;

@Deprecated
public class SimpleMailStore implements IMailServer {
	

	/**
	 * Package-private, and set only by the constructor; a null passed in is returned as is.
	 */
	IMailServerType mailStoreType;

	public SimpleMailStore(IMailServerType mailStoreType) {
		this.mailStoreType = mailStoreType;
	}

	/**
	 * @see com.fenmeto.everymail.journal.web.interfaces.IMailServer#getMailServerType()
	 */
	public IMailServerType getMailServerType() {

		return mailStoreType;
	}

	/**
	 * @see com.fenmeto.everymail.journal.web.interfaces.IMailServer#getBackupAuthenticator()
	 */
	public IAuthenticator getBackupAuthenticator() {

		throw new UnsupportedOperationException("Not supported");
	}

	/**
	 * @see com.fenmeto.everymail.journal.web.interfaces.IMailServer#getHost()
	 */
	public String getHost() {

		throw new UnsupportedOperationException("Not supported");
	}

	/**
	 * @see com.fenmeto.everymail.journal.web.interfaces.IMailServer#getJournal()
	 */
	public IMailbox getJournal() {

		throw new UnsupportedOperationException("Not supported");
	}

	/**
	 * @see com.fenmeto.everymail.journal.web.interfaces.IMailServer#getJournalAuthenticator()
	 */
	public IAuthenticator getJournalAuthenticator() {

		throw new UnsupportedOperationException("Not supported");
	}

	public List<ILdapHost> getLdapServers() {

		throw new UnsupportedOperationException("Not supported");
	}

}
