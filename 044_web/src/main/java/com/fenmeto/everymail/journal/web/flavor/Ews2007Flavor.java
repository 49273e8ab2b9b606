/*
 * Supplies the connection defaults and helper objects for reaching a mail store over EWS: one
 * service path, port 443 with SSL, non-form authentication, the 2007 journal envelope parser, and
 * the EWS authenticator and host. The store protocol comes from MailServerService under the key
 * "EWS", and each factory method returns a new instance per call.
 */
package com.fenmeto.everymail.journal.web.flavor;

import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.adapter.ews.EwsMailStoreAuthenticator;
import com.fenmeto.everymail.journal.web.adapter.ews.EwsMailStoreHost;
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

public class Ews2007Flavor implements IMailStoreFlavor {

	@Override
	public String getDefaultHttpAuthenticationPath() {
		// Authentication and root paths are the same service endpoint.
		return "/EWS/Exchange.asmx";
	}

	@Override
	public String getDefaultHttpRootPath() {
		return "/EWS/Exchange.asmx";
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
		return false;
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
		return new JournalEnvelopeParser2007();
	}
	
	@Override
	public IEnvelopeMailParser getStandardParser() {
		return new StandardEnvelopeParser();
	}
	
	@Override
	public StoreProtocol getStoreProtocol(Session session) throws ServiceException {
		MailServerService mailServerService = ServiceLocator.locate(MailServerService.class);
		// Loads the protocol record by the fixed name "EWS" in the caller's session; the session
		// is neither opened nor closed here.
		return mailServerService.loadProtocol(session, "EWS");
	}
	
	@Override
	public IMailStoreAuthenticator newMailStoreAuthenticatorInstance() {
		return new EwsMailStoreAuthenticator();
	}
	
	@Override
	public IExchangeMailStoreHost newExchangeMailStoreHostInstance() {
		return new EwsMailStoreHost();
	}

	@Override
	public String getName() { 
		// Returns the fully qualified class name, so a subclass reports its own name.
		return this.getClass().getName();
	}
	
}
