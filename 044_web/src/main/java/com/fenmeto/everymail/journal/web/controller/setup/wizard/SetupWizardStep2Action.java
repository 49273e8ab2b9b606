/*
 * Prepares the mail-server page by filling the form with the settings of an existing server and
 * its backup authenticator, or with a default label, enabled flag and flavor defaults when there
 * is no server. The fill runs only when the request is not a back move and the form has no
 * validation errors. A flavor is resolved by loading the MailServerType for the form's type id and
 * passing it to FlavorFactory. After that step, the server's flavor and type go into the HTTP
 * session when a server exists. The authenticator and server-type lists are then put on the
 * request, and the "fenmeto.forward.success" forward is returned.
 */
package com.fenmeto.everymail.journal.web.controller.setup.wizard;

import com.fenmeto.everymail.journal.domain.DomainObject;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.DomainAuthenticator;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.domain.MailServerType;
import com.fenmeto.everymail.journal.web.flavor.FlavorFactory;
import com.fenmeto.everymail.journal.web.form.ExchangeSetupForm;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreFlavor;
import com.fenmeto.everymail.journal.web.model.AuthenticatorService;
import com.fenmeto.everymail.journal.web.model.MailServerService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class SetupWizardStep2Action extends AbstractSetupWizardAction {

    @Override
    public ActionForward executeSecure(Session session, Admin admin, MailServer exchangeServer,
            DomainAuthenticator otbAuthenticator, DomainAuthenticator authenticator, ActionMapping mapping,
            ExchangeSetupForm form, HttpServletRequest request, HttpServletResponse response, boolean back)
            throws Throwable {

        // Both services are needed on every path, because the lists at the end are built even when
        // the form fill is skipped.
        AuthenticatorService authenticatorService = ServiceLocator
                .locate(AuthenticatorService.class);
        MailServerService mailServerService = ServiceLocator.locate(MailServerService.class);

        // On a back move, or when validation failed, the form keeps what the user submitted and
        // nothing below overwrites it.
        if (!back && !form.hasValidationErrors()) {
            if (exchangeServer != null) {
                form.setMailServerEnabled(exchangeServer.isActive());

                form.setMailServerHost(exchangeServer.getHost());

                form.setMailServerId(exchangeServer.getIdAsString());
                form.setMailServerLabel(exchangeServer.getName());

                // Protocol and type are optional on the server; when either is null, the matching
                // form field keeps its earlier value.
                if (exchangeServer.getProtocol() != null) {
                    String protocolId = exchangeServer.getProtocol().getIdAsString();
                    form.setMailServerProtocol(protocolId);
                }

                if (exchangeServer.getMailServerType() != null) {
                    form.setMailServerTypeId(exchangeServer.getMailServerType().getIdAsString());
                }

                form.setMailServerOwaFormBasedAuth(exchangeServer.isFormBasedAuth());
                form.setMailServerOwaSSL(exchangeServer.isSecure());
                form.setMailServerOwaPort(exchangeServer.getPort());
                form.setMailServerOwaPath(exchangeServer.getExchangeMailboxPath());
                form.setMailServerOwaUri(exchangeServer.getFormBasedAuthUri());

                form.setMailServerArchiveNDR(exchangeServer.isJournalNDR());

                // The backup authenticator's stored password is copied into the form along with
                // its id, username and domain.
                if (otbAuthenticator != null) {
                    form.setOtbAuthenticatorId(otbAuthenticator.getIdAsString());
                    form.setOtbUsername(otbAuthenticator.getUsername());
                    form.setOtbPassword(otbAuthenticator.getPassword());
                    form.setOtbDomain(otbAuthenticator.getDomain());
                }

                // flavor information
                if (form.getMailServerTypeId() != null) {
                    // The type id read here is the one just set from the server's type, or the
                    // form's earlier id when the server has no type; if loadType returns null, no
                    // flavor is set.
                    MailServerType type = mailServerService.loadType(session, form.getMailServerTypeId());
                    if (type != null) {
                        IMailStoreFlavor flavour = FlavorFactory.getInstance().getFlavor(type);
                        form.setFlavor(flavour);
                    }
                }
            } else {
                // Only a blank label gets the default, so a label the user already typed survives
                // a return to this page.
                if (isEmpty(form.getMailServerLabel())) {
                    form.setMailServerLabel("My Mail Server");
                }
                form.setMailServerEnabled(true);

                // flavor information
                if (form.getMailServerTypeId() != null) {
                    MailServerType type = mailServerService.loadType(session, form.getMailServerTypeId());
                    if (type != null) {
                        IMailStoreFlavor flavour = FlavorFactory.getInstance().getFlavor(type);
                        // For a new server the flavor's defaults replace whatever port, path, URI
                        // and SSL flag the form held, each time this branch runs.
                        form.setMailServerOwaPort(flavour.getDefaultPort());
                        form.setMailServerOwaPath(flavour.getDefaultHttpRootPath());
                        form.setMailServerOwaUri(flavour.getDefaultHttpAuthenticationPath());
                        form.setMailServerOwaSSL(flavour.isSSLDefault());
                        form.setFlavor(flavour);
                    }
                }
            }
        }

        // This runs even on back moves and failed validation, so the session attributes always
        // follow the saved server's type rather than the form's type id.
        if (exchangeServer != null) {
            MailServerType mailServerType = exchangeServer.getMailServerType();
            IMailStoreFlavor flavour = FlavorFactory.getInstance().getFlavor(mailServerType);
            request.getSession().setAttribute("fenmeto.journal.server.flavor", flavour);
            request.getSession().setAttribute("fenmeto.journal.server.type", mailServerType);
        }

        // load all authenticators
        List<DomainObject> authenticators = authenticatorService.list(session, DomainAuthenticator.class);
        // Request attributes last for one request only, so both lists are reloaded on every call.
        request.setAttribute("fenmeto.authenticator.list", authenticators);

        List<DomainObject> mailServerTypes = mailServerService.list(session, MailServerType.class);
        request.setAttribute("fenmeto.journal.server.type.list", mailServerTypes);

        // get the next page
        return mapping.findForward("fenmeto.forward.success");
    }

    /**
     * This step reads no checkbox values, so the form's booleans are left as they are.
     */
    @Override
    public void prepareBooleans(ExchangeSetupForm form, HttpServletRequest request, boolean back) {
        // do nothing.
    }

}
