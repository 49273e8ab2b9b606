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
 * Attempts to stop all the services that should be 
 * running in the system.
 */
public class ServiceStopAction 
					extends AuthenticatedAction {

	/**
	 * Performs the work that stops the system services if
	 * they exists and are running and redirects to the 
	 * given page.
	 */
	public ActionForward executeSecure(Session session, 
			                           Admin admin,
	                                   ActionMapping mapping, 
	                                   ActionForm form,                                   
	                                   HttpServletRequest request,
	                                   HttpServletResponse response) throws Throwable {
	
		ServiceService service = ServiceLocator.locate(ServiceService.class);
		// The 30000 value is passed unchanged to stopApplicationServices, and no session is given,
		// unlike the start action. The action forwards to success unless the service throws.
		service.stopApplicationServices(30000L);
		
		return mapping.findForward("fenmeto.forward.success");	
	}

}
