/*
 * Creates a new mailbox or updates an existing one from a submitted MailboxForm. The steps run in
 * a fixed order: stop at the admin's mailbox limit, load by form id, reject an address held by
 * another mailbox, copy the form fields, link the mail and LDAP servers, save, reject aliases
 * already in use, then replace the aliases. For an enabled mailbox it then queues creation of the
 * account on an active archive server. The forward returned depends on whether the result is a
 * distribution list or is disabled.
 */
package com.fenmeto.everymail.journal.web.controller.mailbox;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.error.TransferException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.TransactionAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.ArchiveServer;
import com.fenmeto.everymail.journal.web.domain.LdapServer;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.domain.MailboxAlias;
import com.fenmeto.everymail.journal.web.form.MailboxForm;
import com.fenmeto.everymail.journal.web.interfaces.IMailbox;
import com.fenmeto.everymail.journal.web.interfaces.IMailboxAlias;
import com.fenmeto.everymail.journal.web.model.ArchiveServerService;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.LdapServerService;
import com.fenmeto.everymail.journal.web.model.MailServerService;
import com.fenmeto.everymail.journal.web.model.MailboxService;
import com.fenmeto.everymail.journal.web.model.TransferService;
import com.fenmeto.everymail.journal.web.synchronize.AsynchronousUserCreator;
import com.fenmeto.util.StringUtility;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * Creates or updates a Mailbox account within the database.
 *
 */
public class MailboxSaveAction
    extends TransactionAction
{
    public MailboxSaveAction() { }

    @Override
    public ActionForward executeACID(final Session session, final Admin admin,
        final ActionMapping mapping, final ActionForm form, final HttpServletRequest request,
        final HttpServletResponse response)
        throws Exception
    {
        //--- Check account limit.
        final MailboxService mailboxService =
            ServiceLocator.locate(MailboxService.class);
        // The limit is checked before the form is read, so this forward is returned for edits of
        // existing mailboxes as well as for new ones.
        if (mailboxService.isMailboxLimitReached(admin, session)) {
            return mapping.findForward("fenmeto.forward.fail");
        }

        Mailbox mailbox = null;
        // Any other form type leaves mailbox null, and the request ends at the plain success
        // forward with nothing saved.
        if (form instanceof MailboxForm) {
            final MailboxForm mForm = (MailboxForm)form;

            final MailServerService service =
                ServiceLocator.locate(MailServerService.class);

            if (!isEmpty(mForm.getId())) {
                // A non-numeric id throws NumberFormatException from Integer.parseInt.
                mailbox = service.load(session, Integer.valueOf(Integer.parseInt(mForm.getId())),
                    Mailbox.class);
            }

            //--- Check for a pre-existing primary Mailbox.
            if (mForm.getMailbox() != null) {

                // An existing mailbox scopes the address lookup to its current mail server. A new
                // mailbox passes null.
                final MailServer server = (mailbox == null ? null : mailbox.getMailServer());
                final Mailbox mailboxDupe =
                    mailboxService.loadByAddress(session, mForm.getMailbox(), server);

                // A match is a duplicate when creating, or when editing and the match is a
                // different mailbox. For example, editing mailbox 5 where loadByAddress returns
                // mailbox 5 itself is not an error.
                final boolean dupeError = (mailbox == null && mailboxDupe != null) ||
                    (mailbox != null && mailboxDupe != null && !mailbox.equals(mailboxDupe));
                if (mailboxDupe != null && dupeError) {
                    request.setAttribute("fenmeto.mailbox", mailboxDupe);
                    return mapping.findForward("fenmeto.forward.duplicate.mailbox");
                }
            }

            //--- Fill in mailbox objects bean properties.
            if (mailbox == null) {
                mailbox = new Mailbox();
                mailbox.setUserID(StringUtility.makeRandomBasicLatinString(16));
                mailbox.setSync(true);
                mailbox.setLdapEnabled(true);
            }

            // Domain and address are stored in lower case, as are the aliases below.
            mailbox.setDomain(mForm.getDomain().toLowerCase());
            mailbox.setMailbox(mForm.getMailbox().toLowerCase());
            mailbox.setName(mForm.getName());
            if (!isEmpty(mForm.getUserID())) {
                mailbox.setUserID(mForm.getUserID());
            }
            mailbox.setUsername(mForm.getUsername());
            mailbox.setMailboxAccessPath(mForm.getAccessPath());

            //--- Set MailServer object association.
            final MailServerService mailServerService =
                ServiceLocator.locate(MailServerService.class);
            final LdapServerService ldapServerService =
                ServiceLocator.locate(LdapServerService.class);

            MailServer mailServer = null;
            LdapServer ldapServer = null;
            // A server association changes only when the form gives an id. An empty id keeps
            // whatever server the mailbox already had. Integer.valueOf throws
            // NumberFormatException for a non-numeric id.
            if (!isEmpty(mForm.getMailServerId())) {
                mailServer = mailServerService.load(session, Integer.valueOf(mForm.getMailServerId()));
                mailbox.setMailServer(mailServer);
            }
            if (!isEmpty(mForm.getLdapServerId())) {
                ldapServer = ldapServerService.load(session, Integer.valueOf(mForm.getLdapServerId()));
                mailbox.setLdapServer(ldapServer);
            }

            //--- Generate primary Mailbox id (for Mailbox object id lookup code below).
            mailbox.setId(DBService.save(session, mailbox));

            //--- Check for pre-existing alias Mailbox accounts.
            if (!isEmpty(mForm.getAliases())) {
                // The mailbox has already been saved with its new fields at this point. The local
                // mailServer is only the server chosen in this form: it stays null when no id was
                // given, even if the mailbox already has a server.
                final List<Mailbox> mailboxes = mailboxService.listByAddresses(session,
                    Arrays.asList(mForm.getAliases()), mailbox, mailServer);
                if (!isEmpty(mailboxes)) {
                    request.setAttribute("fenmeto.mailbox.list", mailboxes);
                    return mapping.findForward("fenmeto.forward.duplicate.mailbox");
                }
            }

            //--- Erase previous aliases if any exist.
            mailboxService.bulkDeleteAliases(session, mailbox);

            //--- Generate new aliases.
            final List<IMailboxAlias> lAliases = new LinkedList<IMailboxAlias>();
            // The old aliases were bulk-deleted just above, so the list built here replaces them
            // entirely. An empty alias array leaves the mailbox with no aliases.
            if (!isEmpty(mForm.getAliases())) {
                final String[] aliases = mForm.getAliases();
                MailboxAlias alias = null;
                String strAlias = null;
                for (int i = 0; i < aliases.length; ++i) {
                    // Each entry is trimmed and lower-cased. An entry equal, ignoring case, to the
                    // mailbox's own getEmailAddress() is skipped. Repeated entries are each saved
                    // as separate aliases.
                    strAlias = aliases[i].trim().toLowerCase();
                    if (!strAlias.equalsIgnoreCase(mailbox.getEmailAddress())) {
                        alias = new MailboxAlias();
                        alias.setEmailAddress(strAlias);
                        alias.setMailbox(mailbox);
                        alias.setId(DBService.save(session, alias));
                        lAliases.add(alias);
                    }
                }
            }
            mailbox.setMailboxAliases(lAliases);

            //--- If the account is enabled, create the remote account at the archive server now.
            if (mailbox.isEnabled()) {
                // Every save of an enabled mailbox resets transferred to false, even when no
                // archive server is active and nothing gets queued.
                mailbox.setTransferred(false);

                try {
                    final ArchiveServerService archiveServerService =
                        ServiceLocator.locate(ArchiveServerService.class);
                    final ArchiveServer archiveServer = archiveServerService.loadArchiveServer(session);
                    // Creation is skipped when there is no archive server or it is inactive.
                    if (archiveServer != null && archiveServer.isActive()) {
                        this.createRemoteUserAccount(mailbox, archiveServer, session);
                    }
                }
                catch (final Exception e) {
                    // A failure in remote creation is passed to ErrorHandler and does not stop the
                    // save or change the forward.
                    ErrorHandler.handleError(e, "Error during remote user account creation");
                }
            }

            //--- Attach the Mailbox object for its recipient.
            mailboxService.attachMailboxForRecipient(session, mailbox);
        }

        // The distribution-list check comes first, so a disabled distribution list still goes to
        // the list forward.
        if (mailbox != null && mailbox.isDistributionList()) {
            return mapping.findForward("fenmeto.forward.list");
        }
        else if (mailbox != null && !mailbox.isEnabled()) {
            return mapping.findForward("fenmeto.forward.success.disabled");
        }
        return mapping.findForward("fenmeto.forward.success");
    }

    /**
     * Builds an IMailbox bean through TransferService and queues it with AsynchronousUserCreator.
     * The method returns before the remote account exists.
     */
    private void createRemoteUserAccount(final Mailbox mailbox, final ArchiveServer archiveServer,
        final Session session)
        throws ServiceException, TransferException
    {
        final TransferService transferService =
            ServiceLocator.locate(TransferService.class);
        final IMailbox box = transferService.createMailboxBean(mailbox, false, false);
        // The job runs asynchronously, so the request cannot see whether the remote creation
        // succeeded.
        AsynchronousUserCreator.getInstance().addJob(box);
    }
}
