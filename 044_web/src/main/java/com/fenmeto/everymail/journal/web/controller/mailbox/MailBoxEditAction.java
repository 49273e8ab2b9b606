/*
 * Gathers what the mailbox edit page needs and forwards to success. For a MailboxForm with a
 * resolvable id, it copies the stored mailbox into the form and adds message counts, a completion
 * percentage and the folder list as request attributes. For every request it publishes the mail
 * server list and the mailbox, which may be null. When the archive server is active it also adds
 * the server domain list. A failure to get that list only logs a warning, and the page still
 * renders.
 */
package com.fenmeto.everymail.journal.web.controller.mailbox;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.ArchiveServer;
import com.fenmeto.everymail.journal.web.domain.Folder;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.form.MailboxForm;
import com.fenmeto.everymail.journal.web.interfaces.IMailboxAlias;
import com.fenmeto.everymail.journal.web.model.ArchiveServerService;
import com.fenmeto.everymail.journal.web.model.GlobalService;
import com.fenmeto.everymail.journal.web.model.MailServerService;
import com.fenmeto.everymail.journal.web.model.MessageService;

import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class MailBoxEditAction extends AuthenticatedAction {

	@Override
	public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Throwable {

		// The id can also come from a request attribute. The convert actions set one under the
		// same "id" name.
		String strMailboxId = request.getParameter("id");
		if (isEmpty(strMailboxId))
			strMailboxId = (String) request.getAttribute("id");

		MailServerService service = ServiceLocator.locate(MailServerService.class);
		MessageService messageService = ServiceLocator.locate(MessageService.class);
		GlobalService globalService = ServiceLocator.locate(GlobalService.class);
		ArchiveServerService archiveServerService = ServiceLocator.locate(ArchiveServerService.class);

		Mailbox mailbox = null;

		// The form is filled only for a MailboxForm with an id. Otherwise mailbox stays null and
		// the page gets a null "fenmeto.mailbox".
		if (form instanceof MailboxForm && !isEmpty(strMailboxId)) {
			mailbox = service.load(session, Integer.parseInt(strMailboxId), Mailbox.class);

			if (mailbox != null) {
				MailboxForm mForm = (MailboxForm) form;
				mForm.setId(mailbox.getIdAsString());
				mForm.setDomain(mailbox.getDomain());
				mForm.setMailbox(mailbox.getEmailAddress());
				mForm.setName(mailbox.getName());
				mForm.setUserID(mailbox.getUserID());
				mForm.setUsername(mailbox.getUsername());
				mForm.setAccessPath(mailbox.getMailboxAccessPath());

				if (mailbox.getMailServer() != null)
					mForm.setMailServerId(mailbox.getMailServer().getIdAsString());

				List<IMailboxAlias> aliases = mailbox.getMailboxAliases();

				// Aliases are flattened to their email addresses, kept in list order. With no
				// aliases, setAliases is never called and the form keeps whatever it held.
				if (!isEmpty(aliases)) {
					String[] strAliases = new String[aliases.size()];
					int count = 0;

					for (IMailboxAlias alias : aliases) {
						strAliases[count] = alias.getEmailAddress();
						count++;
					}

					mForm.setAliases(strAliases);
				}

				// extra mailbox stats
				long total = messageService.countTotalMessagesForMailbox(session, mailbox);
				// Each count is taken separately from MessageService with the flag true. It is
				// stored as a long under its own "fenmeto.count.*" attribute.
				long archived = messageService.countArchivedMessagesForMailbox(session, mailbox, true);
				long lost = messageService.countLostMessagesForMailbox(session, mailbox, true);
				long abandoned = messageService.countAbandonedMessagesForMailbox(session, mailbox, true);
				long failed = messageService.countFailedMessagesForMailbox(session, mailbox, true);
				long duplicate = messageService.countDuplicateMessagesForMailbox(session, mailbox, true);

				// The percentage comes from its own service call rather than from the counts
				// above.
				double complete = messageService.calculatePercentageCompleteForMailbox(session, mailbox);

				request.setAttribute("fenmeto.count.total", total);
				request.setAttribute("fenmeto.count.archived", archived);
				request.setAttribute("fenmeto.count.lost", lost);
				request.setAttribute("fenmeto.count.abandoned", abandoned);
				request.setAttribute("fenmeto.count.failed", failed);
				request.setAttribute("fenmeto.count.duplicate", duplicate);
				request.setAttribute("fenmeto.percentage.complete", complete);

				// folders
				List<Folder> folders = mailbox.getFolders();
				request.setAttribute("fenmeto.folder.list", folders);

			}

		}

		List<MailServer> servers = service.listAll(session);
		ArchiveServer archiveServer = archiveServerService.loadArchiveServer(session);

		// The domain list needs an active archive server. Otherwise "fenmeto.server.domain.list"
		// is never set.
		if (archiveServer.isActive()) {
			// show all domains
			try {
				Set<String> domains = globalService.getGlobalDomainList(session, archiveServer, archiveServer);
				request.setAttribute("fenmeto.server.domain.list", domains);
			} catch (Exception e) {
				ErrorHandler.handleWarning(e, new StringBuilder().append("Failed to obtain server domain list from [")
						.append(archiveServer).append("]").toString());
			}
		}

		// These two attributes are set on every path, including when the mailbox is null.
		request.setAttribute("fenmeto.journal.server.list", servers);
		request.setAttribute("fenmeto.mailbox", mailbox);

		return mapping.findForward("fenmeto.forward.success");
	}

}
