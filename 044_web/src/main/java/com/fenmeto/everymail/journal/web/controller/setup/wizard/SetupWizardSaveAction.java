/*
 * Final save of the setup wizard. It writes the journal, mail and directory sections in a single
 * doSave call and forwards to the success mapping. Before that, prepareBooleans sets five checkbox
 * flags on the form from whether their request parameters are present.
 */
package com.fenmeto.everymail.journal.web.controller.setup.wizard;

import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.DomainAuthenticator;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.form.ExchangeSetupForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class SetupWizardSaveAction extends AbstractSetupWizardSaveAction
{
    protected Logger logger = Logger.getLogger(SetupWizardSaveAction.class);
    @Override
    public ActionForward executeSave(Session session, Admin caller, MailServer mailServer,
            DomainAuthenticator otbAuthenticator, DomainAuthenticator journalAuthenticator, ActionMapping mapping,
            ExchangeSetupForm form, HttpServletRequest request, HttpServletResponse response, boolean back)
            throws Throwable
    {
        // All three flags are true, so the journal section runs first, and any mail server or
        // authenticator it creates is reused by the mail and LDAP sections.
        doSave(session, caller, mailServer, otbAuthenticator, journalAuthenticator, mapping, form, request, true, true,
                true);

        return mapping.findForward("fenmeto.forward.success");
    }

    @Override
    public void prepareBooleans(ExchangeSetupForm form, HttpServletRequest request, boolean back)
    {
        if (!back)
        {
            form.setMailServerEnvelopeJournaling( !isEmpty(request.getParameter("mailServerEnvelopeJournaling")));
            form.setMailServerJournalActive( !isEmpty(request.getParameter("mailServerJournalActive")));
            form.setMailServerDeleteArchivedJournal( !isEmpty(request.getParameter("mailServerDeleteArchivedJournal")));
            // In doSave, this flag decides whether the journal shares the mail-access
            // authenticator or keeps its own credentials.
            form.setJournalLinkAuthenticator(!isEmpty(request.getParameter("journalLinkAuthenticator")));
            form.setMailServerOwaSSL(!isEmpty(request.getParameter("mailServerOwaSSL")));
        }
    }
}
