/*
 * Supplies defaults for the Exchange flavor reached at /exchange with an OWA form login: port 443
 * with SSL, form-based authentication by default and the 2007 journal envelope parser. It reuses
 * the Exchange authenticator, host and "EXCHANGE" protocol of Exchange2000Flavor. Mailbox paths
 * use the user@domain and address-with-slash forms of Ews2007Flavor.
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
import com.fenmeto.everymail.journal.web.transfer.parser.JournalEnvelopeParser2007;
import com.fenmeto.everymail.journal.web.transfer.parser.StandardEnvelopeParser;
import com.fenmeto.util.EmptyUtil;

import org.hibernate.Session;

public class Exchange2007Flavor implements IMailStoreFlavor {

	@Override
	public String getDefaultHttpAuthenticationPath() {
		// OWA form-login path, used together with isFormBasedAuthDefault returning true.
		return "/owa/auth/owaauth.dll";
	}

	@Override
	public String getDefaultHttpRootPath() {
		return "/exchange";
	}

	@Override
	public String getMailboxPath(IAuthenticator authenticator) {
		return authenticator.getUsername() + "@" + authenticator.getDomain();
	}

	@Override
	public String getMailboxPath(IMailbox mailbox) {
		String access = mailbox.getMailboxAccessPath();
		if( EmptyUtil.isEmpty(access) ) {
			access = mailbox.getEmailAddress() + "/";
		}
		return access;
	}

	@Override
	public boolean isFormBasedAuthDefault() {
		// Unlike the EWS and 2000 flavors, this one defaults to form-based authentication.
		return true;
	}
	@Override
	public int getDefaultPort() {
		return 443;
	}
	
	@Override
	public boolean isSSLDefault() {
		return true;
	}

	@Override
	public IEnvelopeMailParser getEnvelopeParser() {
		// Uses the 2007 journal parser while keeping the older Exchange adapters below.
		return new JournalEnvelopeParser2007();
	}
	
	@Override
	public IEnvelopeMailParser getStandardParser() {
		return new StandardEnvelopeParser();
	}
	
	@Override
	public StoreProtocol getStoreProtocol(Session session) throws ServiceException {
		MailServerService mailServerService = ServiceLocator.locate(MailServerService.class);
		// Same protocol key as Exchange2000Flavor, not "EWS".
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
		// Returns the fully qualified class name of the runtime class.
		return this.getClass().getName();
	}
}
