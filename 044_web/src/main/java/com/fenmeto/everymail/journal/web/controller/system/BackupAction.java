/*
 * Copies the file request parameter unchanged into the backup file attribute and forwards to the
 * backup view; the value is null when the parameter is absent.
 */
package com.fenmeto.everymail.journal.web.controller.system;

import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * 
 * Forwards to the backup page with the requested backup file
 * 
 * 
 */
public class BackupAction extends AuthenticatedAction {

	@Override
	public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable {

		request.setAttribute("fenmeto.backup.file", request.getParameter("file"));

		return mapping.findForward("fenmeto.forward.success");

	}

}
