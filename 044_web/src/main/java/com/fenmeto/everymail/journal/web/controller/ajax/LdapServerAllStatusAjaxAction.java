/*
 * Checks every stored LDAP server by connecting with that server's own domain authenticator. It
 * answers "ACK" only when the list is non-empty, every server is active and every connect returns
 * normally. The first inactive server ends the loop with "DISABLED", even if earlier servers
 * connected, and a connect failure propagates as an exception.
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.LdapServer;
import com.fenmeto.everymail.journal.web.interfaces.ILdapAdapter;
import com.fenmeto.everymail.journal.web.model.LdapServerService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class LdapServerAllStatusAjaxAction extends AuthenticatedAjaxAction {

	@Override
    public String handleAjax(Session sess, Admin admin, ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Throwable {		
		
		boolean ack = false;
	    LdapServerService service = ServiceLocator.locate(LdapServerService.class);
	    List<LdapServer> servers = service.listAll(sess);
	    ILdapAdapter adapter = null;
	    for(LdapServer server : servers) {
	    	// For example, with server A active and server B inactive, A connects and sets ack,
	    	// then B clears it and stops the loop.
	    	if (!server.isActive()) {
	    		ack = false;
	    		break;	    		
	    	}
	    	adapter = (ILdapAdapter)Class.forName(server.getProtocol().getAdapter()).newInstance();
	    	try{
	    	adapter.connect(server, server.getDomainAuthenticator());
	    	ack = true;
	    	}
	    	finally{
	    		// Runs even when connect throws, so every adapter opened here is closed.
	    		adapter.disconnect();
	    	}
	    }
		if (ack) return "ACK"; 	
		return "DISABLED";	 	
	}


	
}
