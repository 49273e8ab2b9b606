/*
 * Checks whether given mail server details and credentials can log in and see folders, answering
 * an AJAX form. The handler gets a flavour from FlavorFactory for the chosen MailServerType and
 * builds an authenticator and a host object from it. It connects an unsaved MailStore with them
 * and lists the user's folders. It answers ACK when folders come back and NACK when the list is
 * empty, and disconnects the store whenever one was created.
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.adapter.MailStore;
import com.fenmeto.everymail.journal.web.bean.SimpleMailbox;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.domain.MailServerType;
import com.fenmeto.everymail.journal.web.flavor.FlavorFactory;
import com.fenmeto.everymail.journal.web.interfaces.IExchangeMailStoreHost;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreAuthenticator;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreFlavor;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreFolder;
import com.fenmeto.everymail.journal.web.model.MailServerService;
import com.fenmeto.util.EmptyUtil;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class ExchangeAuthenticationAjaxAction extends AuthenticatedAjaxAction
{
	@Override
	public String handleAjax(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable
	{
		MailStore store = null;
		
		try
		{
			String host = request.getParameter("host");
			String path = request.getParameter("path");
			String mailbox = request.getParameter("mailbox");
			
			String port = request.getParameter("port");
			String domain = request.getParameter("domain");
			String secure = request.getParameter("secure");
			String mailServerTypeId = request.getParameter("mailServerTypeId");
			String fba = request.getParameter("fba");
			String fbaurl = request.getParameter("fbaurl");
			
			boolean bSecure = false;
			// Only the text true, in any letter case and with surrounding spaces trimmed, turns on
			// a secure connection; anything else leaves it false.
			if(!isEmpty(secure) && secure.trim().equalsIgnoreCase("true"))
			{
				bSecure = true;
			}
			
			String user = request.getParameter("user");
			String pass = request.getParameter("pass");

			
			MailServerService mailServerService = ServiceLocator.locate(MailServerService.class);
			MailServerType type = mailServerService.loadType(session,mailServerTypeId);
			
			IMailStoreFlavor flavour = FlavorFactory.getInstance().getFlavor(type);
			
			IMailStoreAuthenticator eAuth = flavour.newMailStoreAuthenticatorInstance();
			eAuth.setHost(host);
			eAuth.setUsername(user);
			eAuth.setPassword(pass);
			eAuth.setDomain(domain);
			// The mailbox name goes to the authenticator only when given, but the host receives it
			// as is, even when empty.
			if(!isEmpty(mailbox))
			{
				eAuth.setMailboxName(mailbox);
			}
			
			IExchangeMailStoreHost eHost = flavour.newExchangeMailStoreHostInstance();
			eHost.setHost(host);
			eHost.setConnectionString(path);
			// A missing or non-numeric port throws NumberFormatException, which leaves the method
			// once the finally block has run.
			eHost.setPort(Integer.parseInt(port));
			eHost.setMailbox(mailbox);
			eHost.setSecure(bSecure);
			
			// fba is applied only when present, so otherwise the host keeps its own default; the
			// form URL is set only when form-based auth ends up on.
			if (!isEmpty(fba)) {
			    eHost.setFormBasedAuth(Boolean.parseBoolean(fba));
			}
			if (eHost.isFormBasedAuth()) {
			    eHost.setFormBasedAuthUri(fbaurl);
			}
			
			// This MailServer is not saved here; it only carries the type into MailStore.
			MailServer mailServer = new MailServer();
			mailServer.setMailServerType(type);
			
			store = new MailStore(mailServer,session);
			
			store.connect(eHost, eAuth);
			
			SimpleMailbox box = new SimpleMailbox();
			box.setUsername(user);
			
			// Folders are listed for a mailbox whose user name and access path are both the login
			// user name.
			box.setMailboxAccessPath(user);
			
			Collection<IMailStoreFolder> folders = store.listFolders(box);
			if(EmptyUtil.isEmpty(folders))
			{
				return "NACK";
			}
		}
		finally
		{
			// store stays null if anything fails before it is constructed, so disconnect runs only
			// for a store that exists.
			if(store != null)
			{
				store.disconnect();
			}
		}
		return "ACK";
	}
}
