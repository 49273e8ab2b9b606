/*
 * Tests LDAP connection details sent in a request by opening one connection and then closing it.
 * Host, port and user must be present, while domain, root path, password and protocol are passed
 * on as received. The protocol name is loaded through LdapServerService, and its adapter class is
 * built by reflection. A successful connect answers "ACK" and missing fields answer a plain
 * message; a connect failure is logged and thrown to the caller.
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.adapter.ldap.generic.GenericLdapAuthenticator;
import com.fenmeto.everymail.journal.web.adapter.ldap.generic.GenericLdapHost;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.LdapProtocol;
import com.fenmeto.everymail.journal.web.interfaces.ILdapAdapter;
import com.fenmeto.everymail.journal.web.model.LdapServerService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class LdapAuthenticationAjaxAction extends AuthenticatedAjaxAction {

	@Override
	public String handleAjax(Session sess, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Throwable {
		String strHost = request.getParameter("host");
		String strPort = request.getParameter("port");
		String strDomain = request.getParameter("domain");
		String strRootPath = request.getParameter("rootPath");
		String strUser = request.getParameter("user");
		String strPass = request.getParameter("pass");
		String strProtocol = request.getParameter("protocol");
		
		// Only these three fields are checked; if any is missing, no connection is tried and the
		// message below is returned.
		if (!isEmpty(strHost) && !isEmpty(strPort) && !isEmpty(strUser)) {
			GenericLdapHost host = new GenericLdapHost();
			host.setHost(strHost);
			host.setRootPath(strRootPath);
			// A non-numeric port throws NumberFormatException here, before any service or adapter
			// is used.
			host.setPort(Integer.parseInt(strPort));
			GenericLdapAuthenticator auth = new GenericLdapAuthenticator();
			auth.setDomain(strDomain);
			auth.setPassword(strPass);
			auth.setUsername(strUser);
			LdapServerService service = ServiceLocator.locate(LdapServerService.class);
			LdapProtocol protocol = service.loadProtocol(sess, strProtocol);
			
			// The named class must implement ILdapAdapter and have a public no-argument
			// constructor, or instantiation or the cast fails.
			ILdapAdapter adapter = (ILdapAdapter)Class.forName(protocol.getAdapter()).newInstance();
			try {
				adapter.connect(host, auth);
			}catch(Exception e){
				ErrorHandler.handleError(e, "Failure during ldap authentication");
				// Rethrown after logging, so the caller gets the failure instead of a status
				// string.
				throw e;
			}finally{
				// Runs after success and after failure alike, so the test connection is released
				// either way.
				if (adapter!=null) adapter.disconnect();
			}
			return "ACK";
		}			
		return "Host and/or authentication details incomplete";	    
	}

	
}
