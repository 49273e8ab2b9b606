package com.fenmeto.everymail.journal.web.controller.system.services;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.model.ServiceService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * Attempts to start all the services that should be 
 * running in the system.
 */
public class ServiceStartAction extends AuthenticatedAction {

	/**
	 * Performs the work that starts the system services and
	 * redirects to the given page.
	 */
	public ActionForward executeSecure(Session session, 
	                                   Admin admin,
			                           ActionMapping mapping, 
			                           ActionForm form,                                   
			                           HttpServletRequest request,
			                           HttpServletResponse response) throws Throwable {
		
		// A single call starts all application services using this request's session. The action
		// always forwards to success, and only an exception from the service changes that.
		ServiceService service = ServiceLocator.locate(ServiceService.class);
		service.startApplicationServices(session);
		
		return mapping.findForward("fenmeto.forward.success");	
	}

}
