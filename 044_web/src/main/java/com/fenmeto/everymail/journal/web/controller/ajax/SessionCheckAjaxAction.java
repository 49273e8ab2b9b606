/*
 * Lets a client test whether its login is still valid: an authenticated call gets ACK, and a
 * failed authentication gets NACK written straight to the response.
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.web.domain.Admin;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class SessionCheckAjaxAction extends AuthenticatedAjaxAction
{
	public SessionCheckAjaxAction() {
	}

	public String handleAjax(Session session,Admin currentUser,ActionMapping mapping,ActionForm formx,HttpServletRequest request,HttpServletResponse response) throws Throwable {
		return "ACK";
	}


	/**
	 * Overrides the base class's handling of failed authentication, so the client gets a plain
	 * NACK instead of another forward.
	 */
	public ActionForward getAuthFailedForward(Session session,ActionMapping mapping,ActionForm fromx,HttpServletRequest request,HttpServletResponse response) throws Exception {
		sendResponse(response,"NACK");
		// Returning a null forward tells Struts not to forward anywhere; the NACK already written
		// is the whole reply.
		return null;
	}
}
