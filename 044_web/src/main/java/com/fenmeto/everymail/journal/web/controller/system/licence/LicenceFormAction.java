/*
 * Shows the licence entry page. The handler reads nothing from the request, session or form, and
 * always returns the success forward from its action mapping.
 */
package com.fenmeto.everymail.journal.web.controller.system.licence;

import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class LicenceFormAction extends AuthenticatedAction {

	public ActionForward executeSecure(Session session, 
			                           Admin admin,
	                                   ActionMapping mapping, 
	                                   ActionForm form,                                   
	                                   HttpServletRequest request,
	                                   HttpServletResponse response) throws Throwable {
		// With no branching here, which view this action reaches is set only by the success
		// forward in the action mapping's configuration.
		return mapping.findForward("fenmeto.forward.success");	
	}	

}
