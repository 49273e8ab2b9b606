/*
 * For an existing mail server, puts that server's email domains and the enabled LDAP servers on
 * the request as attributes, then returns the "fenmeto.forward.success" forward. The form is not
 * read or changed. When the server is null, neither attribute is set and only the forward is
 * returned.
 */
package com.fenmeto.everymail.journal.web.controller.setup.wizard;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.DomainAuthenticator;
import com.fenmeto.everymail.journal.web.domain.EmailDomain;
import com.fenmeto.everymail.journal.web.domain.LdapServer;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.form.ExchangeSetupForm;
import com.fenmeto.everymail.journal.web.model.LdapServerService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class SetupWizardStep3aAction extends AbstractSetupWizardAction {

    @Override
    public ActionForward executeSecure(Session session, Admin admin, MailServer mailServer, DomainAuthenticator otbAuthenticator,
            DomainAuthenticator curAuthenticator, ActionMapping mapping, ExchangeSetupForm form,
            HttpServletRequest request, HttpServletResponse response, boolean back) throws Throwable {

        // Unlike the other steps, this one does not check for a back move or validation errors;
        // the lists are set whenever a server exists.
        if (mailServer != null) {
            // the mail server's domains.
            List<EmailDomain> domains = mailServer.getDomains();
            request.setAttribute("fenmeto.server.domain.list", domains);

            // all the active LDAP servers.
            List<LdapServer> activeLdaps = null;
            LdapServerService ldapServerService = ServiceLocator.locate(LdapServerService.class);
            // The LDAP list comes from the service, not from the form, so edits not yet saved do
            // not appear here.
            activeLdaps = ldapServerService.listEnabled(session, true);
            request.setAttribute("fenmeto.ldap.server.list", activeLdaps);
        }

        // get the next page
        return mapping.findForward("fenmeto.forward.success");
    }

    /**
     * No checkbox values are read in this step.
     */
    @Override
    public void prepareBooleans(ExchangeSetupForm form, HttpServletRequest request, boolean back) {
        // do nothing.
    }

}
