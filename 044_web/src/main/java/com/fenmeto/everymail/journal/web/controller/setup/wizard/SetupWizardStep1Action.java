/*
 * First wizard step. It shows the form and prefills the mail server type from the loaded server,
 * unless the user navigated back or the form is being redisplayed with validation errors. An edit
 * parameter makes the base class swap in a blank session form first.
 */
package com.fenmeto.everymail.journal.web.controller.setup.wizard;

import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.DomainAuthenticator;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.form.ExchangeSetupForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class SetupWizardStep1Action extends AbstractSetupWizardAction
{

    @Override
    public ActionForward executeSecure(Session session, Admin caller, MailServer mailServer,
            DomainAuthenticator otbAuthenticator, DomainAuthenticator journalAuthenticator, ActionMapping mapping,
            ExchangeSetupForm form, HttpServletRequest request, HttpServletResponse response, boolean back)
            throws Throwable
    {
        if (!back)
        {
            // Validation errors keep the user's own entry, and a server without a type leaves the
            // id unchanged.
            if ((!form.hasValidationErrors()) && (mailServer != null) && (mailServer.getMailServerType() != null))
            {
                form.setMailServerTypeId(mailServer.getMailServerType().getIdAsString());
            }
        }

        return mapping.findForward("fenmeto.forward.success");
    }

    @Override
    protected boolean isClearSession(HttpServletRequest request)
    {
        // Any non-empty edit parameter requests the clear; the base class also requires the form
        // to report itself new.
        return !isEmpty(request.getParameter("edit"));
    }

    @Override
    public void prepareBooleans(ExchangeSetupForm form, HttpServletRequest request, boolean back)
    {
        // No Op
    }
}
