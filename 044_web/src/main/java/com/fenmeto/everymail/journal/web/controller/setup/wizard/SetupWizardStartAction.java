/*
 * Entry point of the setup wizard. It puts every mail server into the request for the page and
 * drops the wizard's session form, so the following steps start from a blank state. The entities
 * loaded by the base class are not used here.
 */
package com.fenmeto.everymail.journal.web.controller.setup.wizard;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.DomainAuthenticator;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.form.ExchangeSetupForm;
import com.fenmeto.everymail.journal.web.model.MailServerService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class SetupWizardStartAction extends AbstractSetupWizardAction
{

    @Override
    public ActionForward executeSecure(Session session, Admin caller, MailServer mailServer,
            DomainAuthenticator otbAuthenticator, DomainAuthenticator journalAuthenticator, ActionMapping mapping,
            ExchangeSetupForm form, HttpServletRequest request, HttpServletResponse response, boolean back)
            throws Throwable
    {
        MailServerService service = ServiceLocator.locate(MailServerService.class);
        List<MailServer> servers = service.listAll(session);
        request.setAttribute("fenmeto.journal.server.list", servers);
        // Removing frmExchangeSetup discards values left over from an earlier run of the wizard.
        request.getSession().removeAttribute("frmExchangeSetup");

        return mapping.findForward("fenmeto.forward.success");
    }

    /**
     * Nothing needs normalising, since this step saves nothing from the form.
     */
    @Override
    public void prepareBooleans(ExchangeSetupForm form, HttpServletRequest request, boolean back)
    {
        // No Op
    }
}
