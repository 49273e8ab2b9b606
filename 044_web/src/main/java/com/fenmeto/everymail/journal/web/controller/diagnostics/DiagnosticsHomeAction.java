/*
 * Fetches every diagnostic test through the located DiagnosticService, using the request's
 * Hibernate session, and passes the list to the success view as a request attribute; nothing is
 * changed.
 */
package com.fenmeto.everymail.journal.web.controller.diagnostics;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.DiagnosticTest;
import com.fenmeto.everymail.journal.web.model.DiagnosticService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class DiagnosticsHomeAction extends AuthenticatedAction {

	@Override
	public ActionForward executeSecure(final Session session,
			final Admin admin, final ActionMapping mapping,
			final ActionForm form, final HttpServletRequest request,
			final HttpServletResponse response) throws Throwable {

		DiagnosticService service = ServiceLocator
				.locate(DiagnosticService.class);
		// The list goes to the view exactly as listAll returns it, so an empty result shows as an
		// empty list and no filtering or sorting happens here.
		List<DiagnosticTest> tests = service.listAll(session);

		request.setAttribute("fenmeto.diagnostic.test.list", tests);

		return mapping.findForward("fenmeto.forward.success");
	}

}
