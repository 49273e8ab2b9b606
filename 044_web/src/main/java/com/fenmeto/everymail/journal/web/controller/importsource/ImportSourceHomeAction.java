/*
 * Builds the import source list page. Every source the service lists, plus the number of pending
 * user create jobs, goes onto the request for the success view; nothing is changed.
 */
package com.fenmeto.everymail.journal.web.controller.importsource;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.ImportSource;
import com.fenmeto.everymail.journal.web.model.ImportService;
import com.fenmeto.everymail.journal.web.model.MailboxService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class ImportSourceHomeAction extends AuthenticatedAction {

	@Override
	public ActionForward executeSecure(
			final Session session, final Admin admin,
			final ActionMapping mapping, final ActionForm form,
			final HttpServletRequest request, final HttpServletResponse response)
			throws Throwable {

		ImportService service = ServiceLocator
				.locate(ImportService.class);
		
		MailboxService mailboxService = ServiceLocator
		.locate(MailboxService.class);

		// The list is stored as the service returns it, with no filtering or sorting here.
		List<ImportSource> list = service.list(session);
		request.setAttribute("fenmeto.importsource.list", list);

		// number of pending user create jobs
		long count = mailboxService.countPendingUserCreateJobs(session);
		// The long count is autoboxed to a Long when it is stored as a request attribute.
		request.setAttribute("fenmeto.pending.user.create.count", count);
		
		return mapping.findForward("fenmeto.forward.success");
	}

}
