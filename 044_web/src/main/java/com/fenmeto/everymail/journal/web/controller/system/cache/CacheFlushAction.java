/*
 * Pauses every service through ServiceService, flushes the Hibernate-level caches and the hotfix
 * and system message status singletons, then resumes the services and forwards to the success
 * view.
 */
package com.fenmeto.everymail.journal.web.controller.system.cache;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.bean.status.HotfixStatus;
import com.fenmeto.everymail.journal.web.bean.status.SystemMessageStatus;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.model.ServiceService;
import com.fenmeto.everymail.journal.web.util.HibernateUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class CacheFlushAction extends AuthenticatedAction {

	@Override
	public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Throwable {
		
		ServiceService service = ServiceLocator.locate(ServiceService.class);
		
		try { 
			// Services are backed off before any flush, and the resumeAll in the finally block
			// pairs with this call, so they are resumed even when a flush throws.
			service.backoffAll(session, true, 30000L);
			HibernateUtils.flushAll(session);
			HotfixStatus.getInstance().flush();
			SystemMessageStatus.getInstance().flush();
		}
		finally {
			service.resumeAll(session);
		}
		// Reached only when every flush step returned normally; otherwise the exception leaves
		// this method once resumeAll has run.
		return mapping.findForward("fenmeto.forward.success");
		
	}

}
