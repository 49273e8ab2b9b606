/*
 * Prepares the add or edit page for an import source. It works out which source to show and loads
 * the mailboxes whose sync status is true for the owner choice. When the form is an
 * ImportSourceForm, it either copies a found source's settings into it, together with the
 * unknown-mailbox list, counts and completion flag, or fills defaults for a new source.
 */
package com.fenmeto.everymail.journal.web.controller.importsource;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.ImportSource;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.domain.UnknownImportMailbox;
import com.fenmeto.everymail.journal.web.form.ImportSourceForm;
import com.fenmeto.everymail.journal.web.model.ImportService;
import com.fenmeto.everymail.journal.web.model.MailboxService;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class ImportSourceEditAction extends AuthenticatedAction {

	@Override
	public ActionForward executeSecure(final Session session,
			final Admin admin, final ActionMapping mapping,
			final ActionForm form, final HttpServletRequest request,
			final HttpServletResponse response) throws Throwable {

		String id = (String) request.getSession().getAttribute(
				"fenmeto.import.location.id");

		// The id comes first from the session value left by the mailbox actions, then from the
		// "id" request attribute, then from the parameter. The session value is removed once read,
		// so it applies to one page only.
		if (isEmpty(id)) {
			id = (String) request.getAttribute("id");
			if (isEmpty(id)) {
				id = request.getParameter("id");
			}
		} else {
			request.getSession().removeAttribute(
					"fenmeto.import.location.id");
		}

		ImportService service = ServiceLocator
				.locate(ImportService.class);

		MailboxService mailboxService = ServiceLocator
				.locate(MailboxService.class);

		List<Mailbox> boxes = mailboxService.listAllMailboxesBySyncStatus(
				session, true);

		request.setAttribute("fenmeto.mailbox.list", boxes);

		ImportSource source = null;

		if (form instanceof ImportSourceForm) {
			ImportSourceForm aForm = (ImportSourceForm) form;

			if (!isEmpty(id)) {
				source = service.load(id, session);
			}

			if (source != null) {

				// Form fields are overwritten only when validation passed, so a form shown again
				// after a failed submit keeps what the user typed.
				if (!aForm.hasValidationErrors()) {

					aForm.setId(id);

					aForm.setName(source.getName());
					aForm.setCollectUnknownMessages(source
							.isCollectUnknownMessages());
					aForm.setCompanyEmailOnly(source.isCompanyEmailOnly());
					aForm.setFolderPath(source.getFolderPath());
					aForm.setIncludeNDRs(source.isIncludeNDRs());
					aForm.setIncludeSubFolders(source.isIncludeSubFolders());
					aForm.setOldestSentMonths(source.getOldestSentMonths());
					// A source without an owner gives a null owner id instead of failing on
					// getOwner().
					aForm.setOwnerMailboxId(source.getOwner() == null ? null
							: source.getOwner().getIdAsString());

					aForm.setPurgeFilesAfterTransfer(source
							.isPurgeFilesAfterTransfer());

					aForm.setPurgeIgnoredFilesAfterTransfer(source
							.isPurgeIgnoredFilesAfterTransfer());
					
				}

				Map<String, Number> counts = service.getImportSourceCounts(
						session, source);

				List<UnknownImportMailbox> unknown = service
						.listUnknownMailboxes(session, source, false);

				// These attributes are set only for an existing source, so the view for a new
				// source sees none of them.
				request.setAttribute("fenmeto.unknown.list", unknown);
				request.setAttribute("fenmeto.importsource.counts", counts);
				request.setAttribute("fenmeto.importsource", source);

				// complete only when the import is complete and the source
				// was transferred

				request.setAttribute("fenmeto.importsource.complete",
						service.isComplete(session, source)
								&& source.isTransferred());
			} else {

				// No id was given or none matched, so the form gets new-source defaults:
				// subfolders and unknown-message collection on, and the other four flags off.
				aForm.setIncludeNDRs(false);
				aForm.setIncludeSubFolders(true);
				aForm.setPurgeFilesAfterTransfer(false);
				aForm.setPurgeIgnoredFilesAfterTransfer(false);
				aForm.setCompanyEmailOnly(false);
				aForm.setCollectUnknownMessages(true);
			}

		}

		return mapping.findForward("fenmeto.forward.success");
	}

}
