/*
 * Kills the thread whose numeric id is given in the id request parameter, using ThreadService, and
 * replies ACK. A missing or empty id does nothing but still gets ACK.
 */
package com.fenmeto.everymail.journal.web.controller.ajax.thread;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.ajax.AuthenticatedAjaxAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.model.ThreadService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class ThreadKillAjaxAction extends AuthenticatedAjaxAction {

	@Override
	public String handleAjax(Session sess, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable {
		String id = request.getParameter("id");
		if (!isEmpty(id)) {
			// Long.parseLong throws NumberFormatException for non-numeric text such as 12a, so the
			// kill is skipped and the exception leaves handleAjax.
			long lID = Long.parseLong(id);
			ThreadService ts = ServiceLocator.locate(ThreadService.class);
			ts.killThread(lID);
		}
		return "ACK";
	}
}
