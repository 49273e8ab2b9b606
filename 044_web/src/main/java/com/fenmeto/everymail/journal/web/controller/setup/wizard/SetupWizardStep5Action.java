/*
 * Fills the journal settings of the form when the request is not a back move and the form has no
 * validation errors. With an existing server, it copies the server's journal fields, its SSL flag
 * and the journal authenticator, and sets the link flag when that authenticator has the same id as
 * the backup one. Without a server, it sets the link and five journal/SSL flags to true and copies
 * the backup credentials into the journal fields. It then puts the server and its domains on the
 * request, along with a list of LDAP hosts. That list holds the form's enabled LDAP entries, or,
 * when the form has none, the enabled saved LDAP servers. prepareBooleans reads the indexed
 * checkbox parameters of each LDAP entry.
 */
package com.fenmeto.everymail.journal.web.controller.setup.wizard;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.bean.LdapServerFormBean;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.DomainAuthenticator;
import com.fenmeto.everymail.journal.web.domain.EmailDomain;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.form.ExchangeSetupForm;
import com.fenmeto.everymail.journal.web.interfaces.ILdapHost;
import com.fenmeto.everymail.journal.web.model.LdapServerService;

import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class SetupWizardStep5Action extends AbstractSetupWizardAction {

    @Override
    public ActionForward executeSecure(Session session, Admin admin, MailServer mailServer,
            DomainAuthenticator otbAuthenticator, DomainAuthenticator journalAuthenticator, ActionMapping mapping,
            ExchangeSetupForm form, HttpServletRequest request, HttpServletResponse response, boolean back)
            throws Throwable {

        // A back move or failed validation keeps the submitted journal values.
        if (!back && !form.hasValidationErrors()) {
            if (mailServer != null) {
                form.setJournalMailbox(mailServer.getJournalMailbox());
                form.setMailServerArchiveInternalOnly(mailServer.isInternalOnly());
                form.setMailServerDeleteArchivedJournal(mailServer.isJournalDelete());
                form.setMailServerEnvelopeJournaling(mailServer.isEnvelopeJournalingEnabled());
                form.setMailServerJournalActive(mailServer.isJournalActive());
                form.setMailServerOwaSSL(mailServer.isSecure());

                // When there is no journal authenticator, the link flag and journal credentials
                // keep their earlier form values.
                if (journalAuthenticator != null) {
                    form.setJournalAuthenticatorId(journalAuthenticator.getIdAsString());
                    form.setJournalUsername(journalAuthenticator.getUsername());
                    form.setJournalPassword(journalAuthenticator.getPassword());
                    form.setJournalDomain(journalAuthenticator.getDomain());

                    // The link is decided by id equality: journal and backup ids both 7 give true,
                    // while a null backup authenticator or different ids give false.
                    if (otbAuthenticator != null && journalAuthenticator.getId().equals(otbAuthenticator.getId())) {
                        form.setJournalLinkAuthenticator(true);
                    } else {
                        form.setJournalLinkAuthenticator(false);
                    }
                }
            } else {
                // A new server starts with the journal account linked to the backup one, so its
                // credentials are copied from the otb fields below.
                form.setJournalLinkAuthenticator(true);
                form.setMailServerDeleteArchivedJournal(true);
                form.setMailServerArchiveInternalOnly(true);
                form.setMailServerEnvelopeJournaling(true);
                form.setMailServerJournalActive(true);
                form.setMailServerOwaSSL(true);

                form.setJournalUsername(form.getOtbUsername());
                form.setJournalPassword(form.getOtbPassword());
                form.setJournalDomain(form.getOtbDomain());
            }
        }

        // This stays null when the form has no LDAP entries and there is no server; setting a null
        // request attribute then removes it.
        List<ILdapHost> activeLdaps = null;
        if (mailServer != null) {
            List<EmailDomain> domains = mailServer.getDomains();
            request.setAttribute("fenmeto.server.domain.list", domains);

            request.setAttribute("fenmeto.journal.server", mailServer);
        }

        // all the active LDAP servers.
        List<LdapServerFormBean> ldaps = form.getLdapServers();
        // LDAP entries held in the form take precedence over the saved LDAP servers, so edits not
        // yet saved are what the page shows.
        if (!isEmpty(ldaps)) {
            activeLdaps = new LinkedList<ILdapHost>();
            for (LdapServerFormBean bean : ldaps) {
                // Disabled entries are dropped; if all are disabled, the list is empty rather than
                // null, and the saved servers are not consulted.
                if (bean.isDirectoryServerEnabled()) {
                    activeLdaps.add(bean);
                }
            }
        } else if (mailServer != null) {
            activeLdaps = new LinkedList<ILdapHost>();
            LdapServerService ldapServerService = ServiceLocator.locate(LdapServerService.class);
            // The form beans and the saved LDAP servers are both handled as ILdapHost, so either
            // source fills the same list type.
            activeLdaps.addAll(ldapServerService.listEnabled(session, true));
        }
        request.setAttribute("fenmeto.ldap.server.list", activeLdaps);

        // get the next page
        return mapping.findForward("fenmeto.forward.success");
    }

    @Override
    public void prepareBooleans(ExchangeSetupForm form, HttpServletRequest request, boolean back) {
        // On a back move each entry's two flags keep their earlier values.
        if (!back) {
            List<LdapServerFormBean> ldaps = form.getLdapServers();
            if (!isEmpty(ldaps)) {
                // The index must follow the list order, because the parameter names carry it: the
                // second entry reads "ldapServer[1].directoryServerEnabled".
                int index = 0;
                String name = null;
                for (LdapServerFormBean bean : ldaps) {
                    name = "ldapServer[" + index + "].directoryServerEnabled";
                    // A missing parameter, meaning an unchecked box, sets the flag to false.
                    bean.setDirectoryServerEnabled(!isEmpty(request.getParameter(name)));

                    name = "ldapServer[" + index + "].directoryLinkAuthenticator";
                    bean.setDirectoryLinkAuthenticator(!isEmpty(request.getParameter(name)));

                    index += 1;
                }
            }
        }
    }

}
