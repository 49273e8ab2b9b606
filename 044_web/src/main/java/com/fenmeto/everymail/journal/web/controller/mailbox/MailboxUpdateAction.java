/*
 * Loads every mailbox through LdapServerService.list and updates the sync flag only on those with
 * an LDAP server. Each mailbox's id string is checked against the submitted id parameters with a
 * binary search over a sorted copy of them. Mailboxes without an LDAP server keep their current
 * flag.
 */
package com.fenmeto.everymail.journal.web.controller.mailbox;

import com.fenmeto.everymail.journal.domain.DomainObject;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.TransactionAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.model.LdapServerService;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * Turns on LDAP synchronization for the mailboxes whose ids were submitted and turns it off
 * for every other mailbox that has an LDAP server.
 *
 */
public class MailboxUpdateAction
    extends TransactionAction
{
    public MailboxUpdateAction() { }

    @Override
    public ActionForward executeACID(final Session session, final Admin admin,
        final ActionMapping mapping, final ActionForm form, final HttpServletRequest request,
        final HttpServletResponse response)
        throws Exception
    {
        final String[] ids = request.getParameterValues("id");
        // With no id parameters, sync is turned off for every mailbox that has an LDAP server.
        boolean empty = (isEmpty(ids) ? true : false);
        if (!empty) {
            // Arrays.binarySearch gives defined results only on a sorted array.
            Arrays.sort(ids);
        }

        final LdapServerService service =
            ServiceLocator.locate(LdapServerService.class);
        final List<DomainObject> boxes = service.list(session, Mailbox.class);

        Mailbox box = null;
        String strId = null;
        for (final DomainObject object : boxes) {
            box = (Mailbox)object;
            // Ids are compared as strings, so a submitted value must match getIdAsString exactly.
            strId = box.getIdAsString();

            if (box.getLdapServer() != null) {
                // binarySearch returns a non-negative index only when it finds a match, so a
                // result above -1 means the id was submitted.
                if (!empty && Arrays.binarySearch(ids, strId) > -1) {
                    box.setSync(true);
                }
                else {
                    box.setSync(false);
                }
            }
        }

        return mapping.findForward("fenmeto.forward.success");
    }
}
