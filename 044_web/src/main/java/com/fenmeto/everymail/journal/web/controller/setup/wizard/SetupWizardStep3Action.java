/*
 * Fills the journal part of the form when the request is not a back move and the form has no
 * validation errors. With an existing server, it copies the server's journal mailbox,
 * internal-only and delete-archived flags, and the backup authenticator, then sets the flavor.
 * Without a server, it applies only the flavor's form-based-auth default. The flavor is found from
 * the form's type id through MailServerService.loadType and FlavorFactory. prepareBooleans sets
 * three booleans from whether their request parameters are present, because an unchecked HTML
 * checkbox sends no parameter at all.
 */
package com.fenmeto.everymail.journal.web.controller.setup.wizard;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.DomainAuthenticator;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.domain.MailServerType;
import com.fenmeto.everymail.journal.web.flavor.FlavorFactory;
import com.fenmeto.everymail.journal.web.form.ExchangeSetupForm;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreFlavor;
import com.fenmeto.everymail.journal.web.model.MailServerService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class SetupWizardStep3Action extends AbstractSetupWizardAction {

    @Override
    public ActionForward executeSecure(Session session, Admin admin, MailServer mailServer, DomainAuthenticator otbAuthenticator,
            DomainAuthenticator curAuthenticator, ActionMapping mapping, ExchangeSetupForm form,
            HttpServletRequest request, HttpServletResponse response, boolean back) throws Throwable {

        // The type lookup is the only service work in this step.
        MailServerService mailServerService = ServiceLocator.locate(MailServerService.class);

        // A back move or a form with errors keeps the submitted values untouched.
        if (!back && !form.hasValidationErrors()) {
            if (mailServer != null) {

                form.setJournalMailbox(mailServer.getJournalMailbox());
                form.setMailServerArchiveInternalOnly(mailServer.isInternalOnly());
                form.setMailServerDeleteArchivedJournal(mailServer.isJournalDelete());
                // When there is no backup authenticator, the otb fields keep whatever the form
                // already held.
                if (otbAuthenticator != null) {
                    form.setOtbAuthenticatorId(otbAuthenticator.getIdAsString());
                    form.setOtbUsername(otbAuthenticator.getUsername());
                    form.setOtbPassword(otbAuthenticator.getPassword());
                    form.setOtbDomain(otbAuthenticator.getDomain());
                }

                // flavor information
                if (form.getMailServerTypeId() != null) {
                    // The type id is whatever the form carries at this point; a null id or an
                    // unknown type leaves the flavor unset.
                    MailServerType type = mailServerService.loadType(session, form.getMailServerTypeId());
                    if (type != null) {
                        IMailStoreFlavor flavour = FlavorFactory.getInstance().getFlavor(type);
                        form.setFlavor(flavour);
                    }
                }
            } else {
                // flavor information
                if (form.getMailServerTypeId() != null) {
                    MailServerType type = mailServerService.loadType(session, form.getMailServerTypeId());
                    if (type != null) {
                        IMailStoreFlavor flavour = FlavorFactory.getInstance().getFlavor(type);
                        // Unlike the new-server branch of SetupWizardStep2Action, this branch
                        // applies only the form-based-auth default and does not touch the port,
                        // path, URI or SSL flag.
                        form.setMailServerOwaFormBasedAuth(flavour.isFormBasedAuthDefault());
                        form.setFlavor(flavour);
                    }
                }

            }
        }

        // get the next page
        return mapping.findForward("fenmeto.forward.success");
    }

    @Override
    public void prepareBooleans(ExchangeSetupForm form, HttpServletRequest request, boolean back) {
        // On a back move the three flags keep their earlier values instead of being recomputed
        // from this request.
        if (!back) {
            // mail server enabled
            form.setMailServerEnabled(!isEmpty(request.getParameter("mailServerEnabled")));
            // https enabled
            form.setMailServerOwaSSL(!isEmpty(request.getParameter("mailServerOwaSSL")));
            // mail server archive ndr
            form.setMailServerArchiveNDR(!isEmpty(request.getParameter("mailServerArchiveNDR")));
        }
    }

}
