/*
 * Shared entry for the setup wizard's Struts actions. It reads the back flag, checks that any
 * submitted form is an ExchangeSetupForm, and lets the subclass normalise checkbox values. It may
 * then swap the session form for a blank one, and it loads the mail server and its two
 * authenticators before handing everything to the subclass's own executeSecure overload. An
 * authenticator id on the form takes precedence; when it is empty, the authenticator stored on the
 * loaded mail server is used instead. A null form skips all loading, so the subclass receives null
 * entities and a null form.
 */
package com.fenmeto.everymail.journal.web.controller.setup.wizard;

import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.DomainAuthenticator;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.form.ExchangeSetupForm;
import com.fenmeto.everymail.journal.web.model.AuthenticatorService;
import com.fenmeto.everymail.journal.web.model.MailServerService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public abstract class AbstractSetupWizardAction extends AuthenticatedAction
{
    @Override
    public ActionForward executeSecure(Session session, Admin caller, ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Throwable
    {
        MailServer mailServer = null;
        DomainAuthenticator otbAuthenticator = null;
        DomainAuthenticator journalAuthenticator = null;
        // A missing or empty back parameter leaves back false; otherwise Boolean.parseBoolean
        // gives true only for "true" in any case, so values such as "yes" or "1" also mean false.
        String strBack = request.getParameter("back");
        boolean back = false;
        if (!isEmpty(strBack))
        {
            back = Boolean.parseBoolean(strBack);
        }
        if ((form != null) && !(form instanceof ExchangeSetupForm))
        {
            throw new ExchangeSyncException("Invalid form type.  Expected [" + ExchangeSetupForm.class.getSimpleName()
                    + "] but found [" + (form == null ? "null" : form.getClass().getSimpleName()) + "]");
        }
        ExchangeSetupForm eForm = null;
        if (form != null)
        {
            eForm = (ExchangeSetupForm) form;

            // prepareBooleans runs on the submitted form before the possible session swap below,
            // so a replacement form does not carry the flags set here.
            prepareBooleans(eForm, request, back);
            // The session copy under frmExchangeSetup is replaced only when the subclass asks to
            // clear and the form reports itself new; the ids read below then come from the blank
            // form.
            if (this.isClearSession(request) && eForm.isNewForm())
            {
                request.getSession().removeAttribute("frmExchangeSetup");
                eForm = new ExchangeSetupForm();
                request.getSession().setAttribute("frmExchangeSetup", eForm);
            }
            MailServerService mailServerService = ServiceLocator.locate(MailServerService.class);
            AuthenticatorService authenticatorService = ServiceLocator.locate(AuthenticatorService.class);
            if (!isEmpty(eForm.getMailServerId()))
            {
                mailServer = mailServerService.load(session, eForm.getMailServerId());
            }
            // Example: mailServerId 5 with an empty otbAuthenticatorId gives server 5's backup
            // authenticator, while a non-empty id loads that authenticator even if server 5 holds
            // a different one.
            if (!isEmpty(eForm.getOtbAuthenticatorId()))
            {
                otbAuthenticator = authenticatorService.load(session, eForm.getOtbAuthenticatorId());
            }
            else if (mailServer != null)
            {
                otbAuthenticator = mailServer.getBackupAuthenticator();
            }
            if (!isEmpty(eForm.getJournalAuthenticatorId()))
            {
                journalAuthenticator = authenticatorService.load(session, eForm.getJournalAuthenticatorId());
            }
            else if (mailServer != null)
            {
                journalAuthenticator = mailServer.getJournalAuthenticator();
            }
        }
        return executeSecure(session, caller, mailServer, otbAuthenticator, journalAuthenticator, mapping, eForm,
                request, response, back);
    }

    public abstract ActionForward executeSecure(Session session, Admin caller, MailServer mailServer,
            DomainAuthenticator otbAuthenticator, DomainAuthenticator journalAuthenticator, ActionMapping mapping,
            ExchangeSetupForm form, HttpServletRequest request, HttpServletResponse response, boolean back)
            throws Throwable;

    /**
     * Default hook keeps the existing session form; subclasses override it to start from a blank
     * form.
     */
    protected boolean isClearSession(HttpServletRequest request)
    {
        return false;
    }

    public abstract void prepareBooleans(ExchangeSetupForm form, HttpServletRequest request, boolean back);
}
