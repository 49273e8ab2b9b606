/*
 * Soft-deletes one mailbox by setting its deleted flag and saving it through DBService. A mailbox
 * whose sync flag is on is refused with the "denied" forward. A missing id, or an id with no
 * matching mailbox, skips deletion and still forwards to success.
 */
package com.fenmeto.everymail.journal.web.controller.mailbox;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.TransactionAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.MailboxService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class MailboxDeleteAction extends TransactionAction {

	@Override
	public ActionForward executeACID(Session session, Admin admin, ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String id = request.getParameter("id");

		if (!isEmpty(id)) {
			MailboxService mailboxService = ServiceLocator.locate(MailboxService.class);
			Mailbox mailbox = mailboxService.load(session, Integer.parseInt(id), Mailbox.class);
			// Only an unsynced, or disabled, mailbox may be deleted. A synced one falls to the
			// else branch below.
			if (mailbox != null && !mailbox.isSync()) {
				mailbox.setDeleted(true);
				// The id returned by save is written back onto the entity.
				mailbox.setId(DBService.save(session, mailbox));
			} else if (mailbox != null)
				return mapping.findForward("fenmeto.forward.denied");
		}
		// The "disti" parameter is passed through unchanged as an attribute for the success view.
		request.setAttribute("disti", request.getParameter("disti"));
		return mapping.findForward("fenmeto.forward.success");

	}
}
