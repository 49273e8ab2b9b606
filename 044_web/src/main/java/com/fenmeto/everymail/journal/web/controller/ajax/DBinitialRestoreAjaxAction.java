/*
 * Runs the inherited restore action with the licence and login checks turned off. It then asks
 * DerbyService to refresh the shared database status and returns the restore's own result text
 * unchanged.
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.model.DerbyService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class DBinitialRestoreAjaxAction extends RestoreAjaxAction
{
	@Override
	protected boolean ignoreLicence()
	{
		return true;
	}
	
	@Override
	protected boolean ignoreAuth()
	{
		return true;
	}

	/**
	 * The database status is read again after the restore, as DBRestoreLastGoodAjaxAction does, so
	 * the start-up router sees the restored database.
	 */
	@Override
	public String handleAjax(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable
	{
		String result = super.handleAjax(session, admin, mapping, form, request, response);
		// If the inherited restore throws, this refresh is skipped and the exception passes to the
		// caller.
		ServiceLocator.locate(DerbyService.class).updateDBStatus();
		return result;
	}
}
