package com.fenmeto.everymail.journal.web.controller.system.services;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.model.ServiceService;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * Simple action handler that will list the state of the
 * services within the system. 
 */
public class ServiceStatusAction extends AuthenticatedAction {

	/**
	 * Gets the state of the services in the application and 
	 * stores them in the request as individual attributes so 
	 * the status of each service can be easily retrieved by 
	 * the view page.
	 */
	public ActionForward executeSecure(Session session, 
	                                   Admin admin,
	                                   ActionMapping mapping,
                                       ActionForm form,
                                       HttpServletRequest request,
                                       HttpServletResponse response) throws Throwable {
		
		ServiceService service = ServiceLocator.locate(ServiceService.class);
		// The keys in this map are the same names used for the request attributes below.
		Map<String, String> status = service.getApplicationServicesStatus(session);
		
		// Each status is copied under the same name. A service missing from the map gives a null
		// attribute, because Map.get returns null for an absent key. A new service needs its own
		// line here.
		request.setAttribute("fenmeto.service.reporter.status", status.get("fenmeto.service.reporter.status"));
		request.setAttribute("fenmeto.service.reindexer.status", status.get("fenmeto.service.reindexer.status"));
		request.setAttribute("fenmeto.service.usercreate.status", status.get("fenmeto.service.usercreate.status"));
		request.setAttribute("fenmeto.service.backup.status", status.get("fenmeto.service.backup.status"));		
		request.setAttribute("fenmeto.service.asynccreate.status", status.get("fenmeto.service.asynccreate.status"));
		request.setAttribute("fenmeto.service.systemmessage.status", status.get("fenmeto.service.systemmessage.status"));		
		return mapping.findForward("fenmeto.forward.success");
	}

}
