/*
 * Asks MailboxService for the mailboxes marked for deletion and passes them to the success view
 * under "fenmeto.mailbox.list". Each request runs the query again, and the whole list is passed at
 * once, with no paging.
 */
package com.fenmeto.everymail.journal.web.controller.mailbox;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.model.MailboxService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * Produces a list of the mailboxes marked for deletion.
 *
 */
public class MailboxListPurgeAction
    extends AuthenticatedAction
{
    public MailboxListPurgeAction() { }

    @Override
    public ActionForward executeSecure(final Session session, final Admin admin,
        final ActionMapping mapping, final ActionForm form, final HttpServletRequest request,
        final HttpServletResponse response)
        throws Throwable
    {
        final MailboxService mailboxService =
            ServiceLocator.locate(MailboxService.class);
        final List<Mailbox> boxes = mailboxService.listMailboxesForDeletion(session);

        request.setAttribute("fenmeto.mailbox.list", boxes);
        // The disti parameter is passed back to the view unchanged, and is null when the request
        // has none.
        request.setAttribute("disti", request.getParameter("disti"));
        return mapping.findForward("fenmeto.forward.success");
    }
}
