/*
 * Checks that a mailbox can be reached on a configured mail server before the mailbox is created.
 * It builds a SimpleMailbox from the request parameters, connects through the server's adapter
 * with its backup authenticator, and lists the folders. ACK means the listing succeeded. Any
 * exception is logged and turned into a message naming the mailbox and host.
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.adapter.MailStore;
import com.fenmeto.everymail.journal.web.bean.SimpleMailbox;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreAuthenticator;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreHost;
import com.fenmeto.everymail.journal.web.model.MailServerService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class MailboxVerifyAjaxAction extends AuthenticatedAjaxAction {
	static Logger logger = Logger.getLogger(MailboxVerifyAjaxAction.class);
	
	public MailboxVerifyAjaxAction() {
		
	}

	public String handleAjax(Session session,Admin currentUser,ActionMapping mapping,ActionForm formx,HttpServletRequest request,HttpServletResponse response) throws Throwable {
		String id = request.getParameter("mailServerId");
		String username = request.getParameter("username");
		String email = request.getParameter("email");
		String access = request.getParameter("access");
		// mailServerId, username and email are required; access may be absent and is passed on as
		// it is.
		if (!isEmpty(id) && !isEmpty(username) && !isEmpty(email)) {
			MailServerService mailServerService = ServiceLocator.locate(MailServerService.class);
			// A non-numeric id throws NumberFormatException here, outside the try, so that failure
			// does not become the readable error message.
			MailServer mailServer = mailServerService.load(session,Integer.valueOf(id));
			MailStore store = new MailStore(mailServer,session);
			IMailStoreAuthenticator auth = store.getAdapter().getBackupAuthenticator(mailServer);
			SimpleMailbox mailbox = new SimpleMailbox();
			mailbox.setEmailAddress(email);
			mailbox.setUsername(username);
			// The username also serves as the mailbox's display name.
			mailbox.setName(username);
			mailbox.setMailboxAccessPath(access);
			IMailStoreHost host = store.getAdapter().getMailboxHost(mailServer,mailbox);
			try
			{
				store.connect(host,auth);
				// Connecting alone is not taken as proof; listing folders shows the mailbox itself
				// exists and is accessible.
				store.getAdapter().listFolders(mailServer,mailbox);
			}
			catch(Exception e)
			{
				logger.warn("Failed to verify mailbox during new mailbox creation",e);
				return "Mailbox [" + username + "/" + email + "] invalid or not found on server [" + mailServer.getHost() + "]";
			}
			finally
			{
				// Runs after both success and failure, so the connection is closed before either
				// reply is returned.
				store.disconnect();
			}				
		}
		else
		{
			return "Required information incomplete";
		}

		return "ACK";
	}
}
