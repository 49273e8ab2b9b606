/*
 * Logs the administrator out by removing the admin and login-form attributes and invalidating the
 * HTTP session. It then flushes the shared HotfixStatus and LicenceCache singletons before
 * forwarding to success.
 */
package com.fenmeto.everymail.journal.web.controller.auth;

import com.fenmeto.everymail.journal.web.bean.status.HotfixStatus;
import com.fenmeto.everymail.journal.web.config.LicenceCache;
import com.fenmeto.everymail.journal.web.controller.BaseAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * logout
 */
public class LogoutAction extends BaseAction {
	
	public LogoutAction() {
	}
	
	/**
	 * handle the request
	 * @see com.fenmeto.everymail.journal.web.controller.BaseAction#execute(org.hibernate.Session, org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public ActionForward execute(Session sess,
			ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable {
		// getSession with no argument creates a session if none exists, so these steps run even
		// for a request that arrives without one.
		request.getSession().removeAttribute("fenmeto.admin");
		request.getSession().removeAttribute("frmLogin");
		request.getSession().invalidate();
		// These flushes act on singletons shared by every request, not on data held in this
		// session.
		HotfixStatus.getInstance().flush();
		LicenceCache.getInstance().flush();
		return mapping.findForward("fenmeto.forward.success");
	}
}
