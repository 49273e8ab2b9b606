/*
 * Checks one mail server, chosen by the id parameter, by opening a journal connection through a
 * MailStore. An empty id answers "Server Not Found". An id that loads no server, or loads an
 * inactive one, answers "DISABLED", and a successful connect answers "ACK". A connect failure
 * propagates after the disconnect.
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.adapter.MailStore;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.model.MailServerService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class MailServerStatusAjaxAction extends AuthenticatedAjaxAction {

	@Override
    public String handleAjax(Session sess, Admin admin, ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Throwable {		
		
		String id = request.getParameter("id");
		if (!isEmpty(id)) {
		  MailServerService service = ServiceLocator.locate(MailServerService.class);
		  // A non-numeric id throws NumberFormatException out of this method, because nothing here
		  // catches it.
		  MailServer server = service.load(sess, Integer.valueOf(Integer.parseInt(id)));
		  boolean ack = false;
		  if (server!=null && server.isActive()) {
			  MailStore store = new MailStore(server, sess);
			  try {
			    store.connectForJournal();
			    ack = true;
			  } finally {
				  // Runs whether or not connectForJournal threw, so the store is always
				  // disconnected.
				  store.disconnect();
			  }
		  }
		  if (ack) {
			  return "ACK";
		  } else {
			return "DISABLED";  
		  }
		} else {		
			return "Server Not Found";
		}
	}


	
}
