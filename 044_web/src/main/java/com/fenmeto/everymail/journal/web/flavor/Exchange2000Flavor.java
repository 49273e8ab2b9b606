/*
 * Supplies defaults for the Exchange flavor reached at /exchange: plain HTTP on port 80, non-form
 * authentication, the non-2007 journal envelope parser, and the Exchange authenticator and host.
 * Mailbox paths are built from user names alone, without a domain. The protocol record is loaded
 * under "EXCHANGE", and Exchange2003Flavor extends this class, changing only the mailbox fallback.
 */
package com.fenmeto.everymail.journal.web.flavor;

import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.adapter.exchange.ExchangeMailStoreAuthenticator;
import com.fenmeto.everymail.journal.web.adapter.exchange.ExchangeMailStoreHost;
import com.fenmeto.everymail.journal.web.domain.StoreProtocol;
import com.fenmeto.everymail.journal.web.interfaces.IAuthenticator;
import com.fenmeto.everymail.journal.web.interfaces.IEnvelopeMailParser;
import com.fenmeto.everymail.journal.web.interfaces.IExchangeMailStoreHost;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreAuthenticator;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreFlavor;
import com.fenmeto.everymail.journal.web.interfaces.IMailbox;
import com.fenmeto.everymail.journal.web.model.MailServerService;
import com.fenmeto.everymail.journal.web.transfer.parser.JournalEnvelopeParser;
import com.fenmeto.everymail.journal.web.transfer.parser.StandardEnvelopeParser;
import com.fenmeto.util.EmptyUtil;

import org.hibernate.Session;

public class Exchange2000Flavor implements IMailStoreFlavor {

	@Override
	public String getDefaultHttpAuthenticationPath() {
		// Form-login endpoint path, kept separate from the root path below.
		return "/exchweb/bin/auth/owaauth.dll";
	}

	@Override
	public String getDefaultHttpRootPath() {
		return "/exchange";
	}

	@Override
	public String getMailboxPath(IMailbox mailbox) { 
		String access = mailbox.getMailboxAccessPath() ;
		if( EmptyUtil.isEmpty(access) ) { 
			access = mailbox.getUsername(); 
		}
		return access;	
	}
	
	@Override
	public String getMailboxPath(IAuthenticator authenticator) { 
		// User name alone, without the domain that the 2007 flavors append.
		return authenticator.getUsername();	
	}


	@Override
	public boolean isFormBasedAuthDefault() {
		return false;
	}
	
	@Override
	public int getDefaultPort() {
		// Port 80 pairs with isSSLDefault returning false.
		return 80;
	}
	
	@Override
	public boolean isSSLDefault() {
		return false;
	}
	
	@Override
	public IEnvelopeMailParser getEnvelopeParser() {
		// A new parser instance is returned on every call, as with the other factory methods here.
		return new JournalEnvelopeParser();
	}

	@Override
	public IEnvelopeMailParser getStandardParser() {
		return new StandardEnvelopeParser();
	}
	
	@Override
	public StoreProtocol getStoreProtocol(Session session) throws ServiceException {
		MailServerService mailServerService = ServiceLocator.locate(MailServerService.class);
		// Shares the "EXCHANGE" protocol key with Exchange2007Flavor, loaded in the caller's
		// session.
		return mailServerService.loadProtocol(session, "EXCHANGE");
	}

	@Override
	public IMailStoreAuthenticator newMailStoreAuthenticatorInstance() {
		return new ExchangeMailStoreAuthenticator();
	}

	@Override
	public IExchangeMailStoreHost newExchangeMailStoreHostInstance() {
		return new ExchangeMailStoreHost();
	}

	@Override
	public String getName() { 
		return this.getClass().getName();
	}
}
