/*
 * Converts one mailbox to imported by setting imported to true and ldapEnabled to false on the
 * loaded entity. The mailbox and its id are then put back on the request for the success view. The
 * id comes from the "id" parameter, or from the "id" request attribute when the parameter is
 * empty.
 */
package com.fenmeto.everymail.journal.web.controller.mailbox;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.TransactionAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.model.MailboxService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * Lightweight action that sets the imported and ldapEnabled flags on the
 * mailbox
 * 
 */
public class MailboxConvertToImportedAction extends TransactionAction {

	@Override
	public ActionForward executeACID(Session session, Admin admin, ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		String strMailboxId = request.getParameter("id");
		if (isEmpty(strMailboxId))
			strMailboxId = (String) request.getAttribute("id");
		MailboxService service = ServiceLocator.locate(MailboxService.class);

		// There is no explicit save call. The change is made on the entity the session loaded.
		Mailbox mailbox = service.load(session, Integer.parseInt(strMailboxId), Mailbox.class);
		mailbox.setImported(true);
		mailbox.setLdapEnabled(false);
		request.setAttribute("fenmeto.mailbox", mailbox);
		// The id is re-published as an attribute, so a later step that reads "id" from attributes,
		// as MailBoxEditAction does, finds the same mailbox.
		request.setAttribute("id", strMailboxId);
		return mapping.findForward("fenmeto.forward.success");
	}

}
