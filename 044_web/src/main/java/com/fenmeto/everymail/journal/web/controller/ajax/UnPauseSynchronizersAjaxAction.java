/*
 * Handles an authenticated AJAX request by locating the ServiceService, asking it to wake the
 * synchronizers with a false flag, and replying with the plain text ACK.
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

public class UnPauseSynchronizersAjaxAction extends AuthenticatedAjaxAction {

	@Override
	public String handleAjax(Session sess, Admin admin, ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Throwable {
		ServiceService ss = ServiceLocator.locate(ServiceService.class);
		// Runs on the Hibernate session supplied by the base action, so any database work done
		// while waking shares this request's session.
		ss.wakeSynchronizers(sess, false);
		return "ACK";
	}

	public boolean isTransaction() {
		return true;
	}
}
