/*
 * Clears the indexed, archived and transferred flags of the mailbox named by the id parameter, and
 * resets the indexed, lost, ignored and index-date state of each of its folders. The changes are
 * made on the objects loaded into the Hibernate session inside executeACID. No save call is made
 * here.
 */
package com.fenmeto.everymail.journal.web.controller.mailbox;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.TransactionAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.Folder;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.model.MailServerService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * Resets the indexing state of a mailbox and its folders so that they get indexed again.
 *
 */
public class MailboxReindexAction
    extends TransactionAction
{
    public MailboxReindexAction() { }

    @Override
    public ActionForward executeACID(final Session session, final Admin admin,
        final ActionMapping mapping, final ActionForm form, final HttpServletRequest request,
        final HttpServletResponse response)
        throws Exception
    {
        final String strMailboxId = request.getParameter("id");
        // Without an id nothing is loaded or changed and no id attribute is set, but the success
        // forward is still returned.
        if (!isEmpty(strMailboxId)) {
            final MailServerService service =
                ServiceLocator.locate(MailServerService.class);
            // A non-numeric id makes Integer.parseInt throw NumberFormatException before any flag
            // is touched.
            final Mailbox mailbox = service.load(session,
                Integer.valueOf(Integer.parseInt(strMailboxId)), Mailbox.class);
            mailbox.setIndexed(false);
            mailbox.setArchived(false);
            mailbox.setTransferred(false);

            final List<Folder> folders = mailbox.getFolders();
            // A mailbox with no folders, null or empty, only has its own three flags reset.
            if (!isEmpty(folders)) {
                for (final Folder folder : folders) {
                    folder.setIndexed(false);
                    folder.setLost(false);
                    folder.setIgnored(false);
                    folder.setDateIndexed(null);
                }
            }

            // The id is echoed back as the same string received, so the view can refer to the
            // mailbox just reset.
            request.setAttribute("id", strMailboxId);
        }

        return mapping.findForward("fenmeto.forward.success");
    }
}
