/*
 * Turns every unknown mailbox listed for an import source into a real mailbox, in two phases.
 * Given the source id, executeACID creates and saves a Mailbox from each unknown entry and marks
 * those entries ignored. It also clears the source's indexed and transferred flags and records the
 * id both on the request and in the session. doPostCommit then reads that request attribute back,
 * reloads the source and activates each mailbox the service lists for it.
 */
package com.fenmeto.everymail.journal.web.controller.importsource;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.TransactionAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.ImportSource;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.domain.UnknownImportMailbox;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.ImportService;
import com.fenmeto.everymail.journal.web.model.MailboxService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class ActivateAllUnknownMailboxAction extends TransactionAction {

	@Override
	public ActionForward executeACID(final Session session, final Admin admin,
			final ActionMapping mapping, final ActionForm form,
			final HttpServletRequest request, final HttpServletResponse response)
			throws Exception {

		String strId = request.getParameter("id");

		if (!isEmpty(strId)) {
			ImportService importService = ServiceLocator
					.locate(ImportService.class);
			// When no source matches the id, nothing changes, but the id is still stored on the
			// request and in the session below.
			ImportSource source = importService.load(strId, session);
			if (source != null) {
				List<UnknownImportMailbox> unknown = importService
						.listUnknownMailboxes(session, source, false);
				Mailbox mailbox = null;
				for (UnknownImportMailbox u : unknown) {
					mailbox = importService.createFromUnknownMailbox(session, u);
					DBService.save(session, mailbox);
				}

				// Marking starts only after every mailbox has been created and saved; the entries
				// are changed in place, with no explicit save, through the session that loaded
				// them.
				for (UnknownImportMailbox u : unknown) {
					u.setIgnored(true);
				}

				source.setIndexed(false);
				source.setTransferred(false);
			}
		}

		request.setAttribute("id", strId);

		// ImportSourceEditAction reads this session value first and then removes it, so the next
		// edit page shows this source once.
		request.getSession().setAttribute(
				"fenmeto.import.location.id", strId);

		return mapping.findForward("fenmeto.forward.success");
	}

	@Override
	protected void doPostCommit(final Session session, final Admin admin,
			final ActionMapping mapping, final ActionForm form,
			final HttpServletRequest request, final HttpServletResponse response)
			throws Exception {

		// Relies on executeACID having set this attribute on the same request; an empty or absent
		// id skips activation entirely.
		String strId = (String) request.getAttribute("id");

		if (!isEmpty(strId)) {
			MailboxService mailboxService = ServiceLocator
					.locate(MailboxService.class);

			ImportService importService = ServiceLocator
					.locate(ImportService.class);

			ImportSource source = importService.load(strId, session);

			if (source != null) {
				List<Mailbox> boxes = mailboxService.listByImportSource(session,
						source);
				if (boxes != null) {
					for (Mailbox mailbox : boxes) {
						// Each activation failure is reported through ErrorHandler with the
						// mailbox address and source name, and the loop goes on, so one bad
						// mailbox does not stop the others.
						try {
							mailboxService.activateMailbox(session, admin,
									mailbox, false, true);
						} catch (Exception e) {
							ErrorHandler.handleError(
									e,
									"Error activating mailbox ["
											+ mailbox.getEmailAddress()
											+ "] from import location ["
											+ source.getName() + "]");
						}
					}
				}
			}

		}
	}

}
