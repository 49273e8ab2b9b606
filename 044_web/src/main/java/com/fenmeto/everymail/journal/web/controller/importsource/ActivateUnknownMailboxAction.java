/*
 * Promotes a single unknown mailbox, chosen by the "id" parameter, to a real one. executeACID
 * creates and saves a Mailbox from the entry, marks the entry ignored and clears its import
 * source's indexed and transferred flags. The saved identifier reaches doPostCommit as the
 * "mailboxId" request attribute, and doPostCommit reloads that mailbox and activates it.
 */
package com.fenmeto.everymail.journal.web.controller.importsource;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.TransactionAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.domain.UnknownImportMailbox;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.ImportService;
import com.fenmeto.everymail.journal.web.model.MailboxService;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class ActivateUnknownMailboxAction extends TransactionAction {

	@Override
	public ActionForward executeACID(final Session session, final Admin admin,
			final ActionMapping mapping, final ActionForm form,
			final HttpServletRequest request, final HttpServletResponse response)
			throws Exception {

		String strId = request.getParameter("id");

		if (!isEmpty(strId)) {
			ImportService importService = ServiceLocator
					.locate(ImportService.class);

			UnknownImportMailbox box = importService.loadMailboxById(session,
					strId);
			if (box != null) {
				String importSourceId = box.getImportSource().getIdAsString();
				// ImportSourceEditAction reads and removes this value, so the next page reopens
				// the source the mailbox came from rather than looking up the mailbox id.
				request.getSession().setAttribute(
						"fenmeto.import.location.id", importSourceId);

				Mailbox mailbox = importService.createFromUnknownMailbox(
						session, box);
				Serializable ID = DBService.save(session, mailbox);

				// Stored as text and parsed back with Integer.parseInt in doPostCommit, so the
				// saved identifier must print as an integer: for example 42 becomes "42" and then
				// 42 again.
				request.setAttribute("mailboxId", ID.toString());

				box.setIgnored(true);
				box.getImportSource().setIndexed(false);
				box.getImportSource().setTransferred(false);
			}
		}

		request.setAttribute("id", strId);

		return mapping.findForward("fenmeto.forward.success");
	}

	@Override
	protected void doPostCommit(final Session session, final Admin admin,
			final ActionMapping mapping, final ActionForm form,
			final HttpServletRequest request, final HttpServletResponse response)
			throws Exception {

		// Absent when the id was empty or no unknown mailbox matched, so nothing is activated;
		// unlike the bulk action, a failure in activateMailbox propagates here.
		String strId = (String) request.getAttribute("mailboxId");
		if (!isEmpty(strId)) {
			MailboxService mailboxService = ServiceLocator
					.locate(MailboxService.class);

			Mailbox mailbox = mailboxService.load(session, Integer
					.parseInt(strId), Mailbox.class);

			if (mailbox != null) {
				mailboxService.activateMailbox(session, admin, mailbox, false,
						true);
			}
		}

	}

}
