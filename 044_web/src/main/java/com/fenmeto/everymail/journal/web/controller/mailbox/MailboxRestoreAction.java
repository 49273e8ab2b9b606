/*
 * Clears the deleted flag of the mailbox named by the id parameter and saves it through DBService.
 * It then forwards to success and passes the request's disti parameter back to the view.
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

/**
 * Restores a previously terminated mailbox.
 *
 */
public class MailboxRestoreAction
    extends TransactionAction
{
    public MailboxRestoreAction() { }

    @Override
    public ActionForward executeACID(final Session session, final Admin admin,
        final ActionMapping mapping, final ActionForm form, final HttpServletRequest request,
        final HttpServletResponse response)
        throws Exception
    {
        final String id = request.getParameter("id");
        // With an empty or missing id nothing is loaded, and the action goes straight to the
        // success forward.
        if (!isEmpty(id)) {
            final MailboxService mailboxService =
                ServiceLocator.locate(MailboxService.class);
            // A non-numeric id makes Integer.parseInt throw NumberFormatException.
            final Mailbox box = mailboxService.load(session,
                Integer.valueOf(Integer.parseInt(id)), Mailbox.class);
            // When load returns null no change is made, and the success forward is still returned.
            if (box != null) {
                box.setDeleted(false);
                // The id returned by DBService.save is written back onto the mailbox.
                box.setId(DBService.save(session, box));
            }
            else if (box != null) {
                return mapping.findForward("fenmeto.forward.denied");
            }
        }

        request.setAttribute("disti", request.getParameter("disti"));
        return mapping.findForward("fenmeto.forward.success");
    }
}
