/*
 * Builds the hotfix list page: it records whether the synchronizers are running or idle, lists
 * every hotfix through HotfixService into the request, and flushes HotfixStatus before forwarding
 * to success.
 */
package com.fenmeto.everymail.journal.web.controller.system.hotfix;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.bean.status.HotfixStatus;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.HotFix;
import com.fenmeto.everymail.journal.web.model.HotfixService;
import com.fenmeto.everymail.journal.web.model.Synchronizers;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class HotFixHomeAction extends AuthenticatedAction {

	@Override
	public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable {
		//check if synchronizers are running
		request.setAttribute("fenmeto.synchronizers.running", Synchronizers.getInstance().areRunningOrIdle());
		// The synchronizer flag is already in the request at this point, so the view has it even
		// if listing fails.
		HotfixService updateService = ServiceLocator.locate(HotfixService.class);
		
		List<HotFix> fixes = updateService.listAll(session);
		request.setAttribute("fenmeto.hotfix.list", fixes);
		// The flush runs each time this page is shown, the same HotfixStatus call that
		// CacheFlushAction makes.
		HotfixStatus.getInstance().flush();
		
		return mapping.findForward("fenmeto.forward.success");
	}

}
