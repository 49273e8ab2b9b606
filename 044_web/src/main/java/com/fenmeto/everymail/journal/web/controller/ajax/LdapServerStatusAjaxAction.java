/*
 * Checks one LDAP server, chosen by the id parameter, by connecting with its domain authenticator.
 * An empty id answers "Server Not Found". An id that loads no server, or loads an inactive one,
 * answers "DISABLED", and a successful connect answers "ACK". A connect failure propagates after
 * the disconnect.
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.LdapServer;
import com.fenmeto.everymail.journal.web.interfaces.ILdapAdapter;
import com.fenmeto.everymail.journal.web.model.LdapServerService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class LdapServerStatusAjaxAction extends AuthenticatedAjaxAction {

	@Override
    public String handleAjax(Session sess, Admin admin, ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Throwable {		
		
		String id = request.getParameter("id");
		if (!isEmpty(id)) {
		  LdapServerService service = ServiceLocator.locate(LdapServerService.class);
		  // A non-numeric id throws NumberFormatException out of this method, because nothing here
		  // catches it.
		  LdapServer server = service.load(sess, Integer.valueOf(Integer.parseInt(id)));
		  boolean ack = false;
		  // A missing or inactive server skips the connection test, and ack stays false.
		  if (server!=null && server.isActive()) {
			  ILdapAdapter adapter = (ILdapAdapter)Class.forName(server.getProtocol().getAdapter()).newInstance();
			  try {
			    adapter.connect(server, server.getDomainAuthenticator());
			    ack = true;
			  } finally {
				  // Runs whether or not connect threw, so the adapter is always closed.
				  adapter.disconnect();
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
