/*
 * Directory-server step of the setup wizard. It saves only the LDAP section of the form through
 * doSave and forwards to the success mapping. Beforehand, prepareBooleans sets each server's
 * enabled and linked-authenticator flags from whether the indexed checkbox parameters are present,
 * since an unchecked box sends nothing.
 */
package com.fenmeto.everymail.journal.web.controller.setup.wizard;

import com.fenmeto.everymail.journal.web.bean.LdapServerFormBean;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.DomainAuthenticator;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.form.ExchangeSetupForm;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class SetupWizardLdapServerSaveAction extends AbstractSetupWizardSaveAction
{
    protected Logger logger = Logger.getLogger(SetupWizardLdapServerSaveAction.class);
    @Override
    public ActionForward executeSave(Session session, Admin caller, MailServer mailServer,
            DomainAuthenticator otbAuthenticator, DomainAuthenticator journalAuthenticator, ActionMapping mapping,
            ExchangeSetupForm form, HttpServletRequest request, HttpServletResponse response, boolean back)
            throws Throwable
    {
        // With the journal and mail flags false, the loaded mail server and mail-access
        // authenticator are only linked to by the directory servers, not changed.
        doSave(session, caller, mailServer, otbAuthenticator, journalAuthenticator, mapping, form, request, false,
                false, true);

        return mapping.findForward("fenmeto.forward.success");
    }

    @Override
    public void prepareBooleans(ExchangeSetupForm form, HttpServletRequest request, boolean back)
    {
        if (!back)
        {
            List<LdapServerFormBean> ldaps = form.getLdapServers();
            if (!isEmpty(ldaps))
            {
                int index = 0;
                String name = null;
                for (LdapServerFormBean bean : ldaps)
                {
                    // Parameter names follow list position: the third bean reads
                    // ldapServer[2].directoryServerEnabled, so the bean order must match the order
                    // in which the page numbered its fields.
                    name = "ldapServer[" + index + "].directoryServerEnabled";
                    bean.setDirectoryServerEnabled(!isEmpty(request.getParameter(name)));
                    name = "ldapServer[" + index + "].directoryLinkAuthenticator";
                    bean.setDirectoryLinkAuthenticator(!isEmpty(request.getParameter(name)));
                    index++;
                }
            }
        }
    }
}
