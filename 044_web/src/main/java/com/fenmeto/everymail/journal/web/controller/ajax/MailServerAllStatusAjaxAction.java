/*
 * Checks every stored mail server by opening a journal connection through a MailStore built on the
 * current session. It answers "ACK" only when the list is non-empty, every server is active and
 * every connect returns normally. The first inactive server ends the loop with "DISABLED", even
 * after earlier successes, and a connect failure propagates.
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.adapter.MailStore;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.model.MailServerService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class MailServerAllStatusAjaxAction extends AuthenticatedAjaxAction {

	@Override
    public String handleAjax(Session sess, Admin admin, ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Throwable {		
		
		boolean ack = false;
	    MailServerService service = ServiceLocator.locate(MailServerService.class);
	    List<MailServer> servers = service.listAll(sess);
	    for(MailServer server : servers) {
	    	// For example, with server A active and server B inactive, A connects and sets ack,
	    	// then B clears it and stops the loop.
	    	if (!server.isActive()) {
	    		ack = false;
	    		break;	    		
	    	}
	    	MailStore store = new MailStore(server, sess);
	    	try{
	    	  store.connectForJournal();
	    	  ack = true;
	    	}
	    	finally{
	    		// Runs even when connectForJournal throws, so each store opened here is
	    		// disconnected.
	    		store.disconnect();
	    	}
	    }
		if (ack) return "ACK"; 	
		return "DISABLED";	 	
	}


	
}
