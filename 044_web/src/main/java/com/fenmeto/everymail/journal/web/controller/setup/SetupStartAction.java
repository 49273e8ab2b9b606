/*
 * Sends an authenticated admin straight to the setup start page by returning the mapping's success
 * forward, without reading the form, request or Hibernate session.
 */
package com.fenmeto.everymail.journal.web.controller.setup;

import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class SetupStartAction extends AuthenticatedAction {

	@Override
	public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable {
		
		// The forward name must be configured in this action's Struts mapping, or there is no page
		// to go to.
		return mapping.findForward("fenmeto.forward.success");
	}

}
