/*
 * Sets or clears the ignored flag of one hotfix from the id and ignore request parameters,
 * changing the entity loaded through HotfixService in place, with no explicit save call.
 */
package com.fenmeto.everymail.journal.web.controller.system.hotfix;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.TransactionAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.HotFix;
import com.fenmeto.everymail.journal.web.model.HotfixService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class HotfixIgnoreAction extends TransactionAction {

	@Override
	public ActionForward executeACID(Session session, Admin admin, ActionMapping mapping,
			ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String strId = request.getParameter("id");
		String strIgnored = request.getParameter("ignore");
		// Both parameters must be non-empty; otherwise nothing is loaded and the action just
		// forwards.
		if (!isEmpty(strId) && !isEmpty(strIgnored)){
			HotfixService service = ServiceLocator.locate(HotfixService.class);
			HotFix fix = service.load(strId, session);
			if (fix != null) {
				// The value is trimmed and then parsed: " TRUE " gives true, while "yes" or "1"
				// gives false.
				boolean bIgnored = Boolean.parseBoolean(strIgnored.trim());
				fix.setIgnored(bIgnored);
			}
		}
		// Success is returned in every case, including an unknown id.
		return mapping.findForward("fenmeto.forward.success");
	}

}
