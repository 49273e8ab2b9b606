/*
 * Turns an import source on or off by setting its disabled flag from the "enable" parameter; an
 * empty id or an unknown source changes nothing.
 */
package com.fenmeto.everymail.journal.web.controller.importsource;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.TransactionAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.ImportSource;
import com.fenmeto.everymail.journal.web.model.ImportService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class ImportSourceDisableAction extends TransactionAction {

	@Override
	public ActionForward executeACID(final Session session, final Admin admin,
			final ActionMapping mapping, final ActionForm form,
			final HttpServletRequest request, final HttpServletResponse response)
			throws Exception {

		String id = request.getParameter("id");
		String strEnable = request.getParameter("enable");

		// Defaults to false, so a missing or empty "enable" disables the source.
		boolean enable = false;

		ImportService service = ServiceLocator
				.locate(ImportService.class);

		if (!isEmpty(id)) {
			ImportSource source = service.load(id, session);
			if (source != null) {
				// parseBoolean accepts only "true", ignoring case: "TRUE" leads to
				// setDisabled(false), while "yes" or "1" lead to setDisabled(true).
				if (!isEmpty(strEnable))
					enable = Boolean.parseBoolean(strEnable);

				source.setDisabled(!enable);
			}
		}

		return mapping.findForward("fenmeto.forward.success");
	}

}
