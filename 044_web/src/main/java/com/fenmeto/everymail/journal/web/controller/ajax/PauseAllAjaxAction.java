/*
 * Asks ServiceService to back off all services for one minute and answers ACK, without the
 * transactional flag.
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.model.ServiceService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class PauseAllAjaxAction extends AuthenticatedAjaxAction
{
	public PauseAllAjaxAction() {
		
	}

	public String handleAjax(Session session,Admin currentUser,ActionMapping mapping,ActionForm formx,HttpServletRequest request,HttpServletResponse response) throws Throwable 
	{
		ServiceService service = ServiceLocator.locate(ServiceService.class);
		// 60 * 1000L is 60000 milliseconds, one minute; the long literal makes the whole product a
		// long.
		service.backoffAll(session,true,60 * 1000L);
		return "ACK";
	}


	public boolean isTransaction() {
		return false;
	}
}
