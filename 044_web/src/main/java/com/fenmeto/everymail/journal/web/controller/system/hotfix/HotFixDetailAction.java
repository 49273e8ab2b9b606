/*
 * Shows one hotfix: it loads the record by the id request parameter through HotfixService, looks
 * up its file, and forwards to success only when both exist, otherwise to fail.
 */
package com.fenmeto.everymail.journal.web.controller.system.hotfix;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.HotFix;
import com.fenmeto.everymail.journal.web.model.HotfixService;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class HotFixDetailAction extends AuthenticatedAction {

	@Override
	public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable {
		String strHotFixId = request.getParameter("id");
		HotfixService service = ServiceLocator.locate(HotfixService.class);
		
		// The raw id string is passed to the service; a missing parameter passes null.
		HotFix fix = service.load(strHotFixId, session);
		if (fix != null) {
			request.setAttribute("fenmeto.hotfix", fix);
			File file = service.getHotFixFile(fix);
			if (file != null) {
				request.setAttribute("fenmeto.hotfix.file", file);
				return mapping.findForward("fenmeto.forward.success");
			}
			else {
				// The hotfix attribute is already set here, so the fail view can still show the
				// record when its file is absent.
				return mapping.findForward("fenmeto.forward.fail");
			}
		}
		// An id that loads nothing ends here with no attributes set.
		return mapping.findForward("fenmeto.forward.fail");
	}

}
