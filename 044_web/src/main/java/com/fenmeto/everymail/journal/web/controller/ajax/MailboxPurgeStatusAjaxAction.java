/*
 * Returns the progress text held by the shared MailboxPurgeStatus singleton so a client can poll
 * it.
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.web.bean.status.MailboxPurgeStatus;
import com.fenmeto.everymail.journal.web.domain.Admin;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class MailboxPurgeStatusAjaxAction extends AuthenticatedAjaxAction {
	public MailboxPurgeStatusAjaxAction() {
		
	}

	public String handleAjax(Session session,Admin currentUser,ActionMapping mapping,ActionForm formx,HttpServletRequest request,HttpServletResponse response) throws Throwable {
		// A null status becomes an empty string, so the reply body is never null.
		if(MailboxPurgeStatus.getInstance().getStatus() != null) {
			return MailboxPurgeStatus.getInstance().getStatus();
		}
		return "";
	}
}
