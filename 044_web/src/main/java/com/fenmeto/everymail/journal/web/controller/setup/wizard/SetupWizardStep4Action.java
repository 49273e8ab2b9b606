/*
 * Rebuilds the form's LDAP server entries when the request is not a back move and the form has no
 * validation errors. The list is cleared and then filled from the existing server's LDAP servers,
 * or with one default entry when there are none or no server exists. In the same pass, the
 * server's backup-authenticator credentials are copied in when the form has no otb username yet.
 * On every call, all mail servers and all LDAP protocols are put on the request for the page.
 * isClearSession answers true only for an "edit" request that carries no "mailServerId".
 */
package com.fenmeto.everymail.journal.web.controller.setup.wizard;

import com.fenmeto.everymail.journal.domain.DomainObject;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.bean.LdapServerFormBean;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.DomainAuthenticator;
import com.fenmeto.everymail.journal.web.domain.LdapProtocol;
import com.fenmeto.everymail.journal.web.domain.LdapServer;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.form.ExchangeSetupForm;
import com.fenmeto.everymail.journal.web.model.LdapServerService;
import com.fenmeto.everymail.journal.web.model.MailServerService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class SetupWizardStep4Action extends AbstractSetupWizardAction {

    @Override
    public ActionForward executeSecure(Session session, Admin admin, MailServer exchangeServer,
            DomainAuthenticator otbAuthenticator, DomainAuthenticator authenticator, ActionMapping mapping,
            ExchangeSetupForm form, HttpServletRequest request, HttpServletResponse response, boolean back)
            throws Throwable {

        // Both services are used below on every call, whatever the guard decides.
        LdapServerService ldapServerService = ServiceLocator.locate(LdapServerService.class);
        MailServerService mailServerService = ServiceLocator.locate(MailServerService.class);

        // On a back move the LDAP entries the user edited stay in the form.
        if (!back && !form.hasValidationErrors()) {

            // Clearing first stops repeat visits from appending: a server with two LDAP servers
            // seen twice would otherwise give four entries.
            form.clearLdapServers();

            if (exchangeServer != null) {
                List<LdapServer> ldapServers = exchangeServer.getLdapServers();
                if (!isEmpty(ldapServers)) {
                    for (LdapServer server : ldapServers) {
                        form.addLdapServer(LdapServerFormBean.valueOf(server));
                    }
                } else {
                    // The form always gets at least one LDAP entry, built from the form itself, so
                    // the page has a row to edit.
                    form.addLdapServer(LdapServerFormBean.getDefault(form));
                }

                // if there is no previous submitted authenticator and the mail
                // server has a backup authentication, get it.
                if (!isEmpty(exchangeServer.getBackupAuthenticator()) && isEmpty(form.getOtbUsername())) {
                    // Username, password and domain are all taken together from the backup
                    // authenticator, and only when the form's username is empty, so credentials
                    // typed earlier are not replaced.
                    form.setOtbUsername(exchangeServer.getBackupAuthenticator().getUsername());
                    form.setOtbPassword(exchangeServer.getBackupAuthenticator().getPassword());
                    form.setOtbDomain(exchangeServer.getBackupAuthenticator().getDomain());
                }
            } else {
                form.addLdapServer(LdapServerFormBean.getDefault(form));
            }
        }

        List<MailServer> mailServers = mailServerService.listAll(session);
        // These lists are reloaded on every call, including back moves and failed validation.
        request.setAttribute("fenmeto.journal.server.list", mailServers);

        List<DomainObject> protocols = ldapServerService.list(session, LdapProtocol.class);
        request.setAttribute("fenmeto.protocol.list", protocols);

        // get the next page
        return mapping.findForward("fenmeto.forward.success");
    }

    @Override
    protected boolean isClearSession(HttpServletRequest request) {

        // Both conditions must hold: "edit=1" with no mailServerId gives true, while
        // "edit=1&mailServerId=5" or a request without "edit" gives false.
        if (!isEmpty(request.getParameter("edit")) && isEmpty(request.getParameter("mailServerId"))) {
            return true;
        }

        return false;
    }

    @Override
    public void prepareBooleans(ExchangeSetupForm form, HttpServletRequest request, boolean back) {
        // do nothing.
    }

}
