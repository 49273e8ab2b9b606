/*
 * Turns one mailbox's sync flag on or off, with each subclass choosing the direction through
 * isEnabled. The mailbox id comes from the "id" request parameter. Enabling also asks
 * MailboxService to activate the mailbox. If that activation fails, the request forwards to fail.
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

public abstract class AbstractMailboxEnableAction extends TransactionAction {

	@Override
	public ActionForward executeACID(Session session, Admin admin, ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		MailboxService mailboxService = ServiceLocator.locate(MailboxService.class);
		String id = request.getParameter("id");

		// With an empty id, or an id that loads no mailbox, nothing changes and the request still
		// forwards to success.
		if (!isEmpty(id)) {
			Mailbox mailbox = mailboxService.load(session, Integer.parseInt(id), Mailbox.class);
			if (mailbox != null) {
				// The flag is set before activation is tried. Disabling stops here and makes no
				// service call.
				mailbox.setSync(isEnabled());
				if (isEnabled() && !mailboxService.activateMailbox(session, admin, mailbox))
					return mapping.findForward("fenmeto.forward.fail");
			}
		}
		return mapping.findForward("fenmeto.forward.success");
	}

	/**
	 * Hook for subclasses: true enables and activates the mailbox, false only clears its sync
	 * flag.
	 */
	public abstract boolean isEnabled();
}
