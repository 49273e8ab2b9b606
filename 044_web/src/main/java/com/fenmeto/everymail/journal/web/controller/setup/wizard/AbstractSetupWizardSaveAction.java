/*
 * Save stage of the setup wizard. Concrete actions implement executeSave and call doSave with
 * three flags choosing which sections of the form to write: journal settings, mail server settings
 * and directory (LDAP) servers. doSave edits the loaded or newly created entities and saves them
 * through DBService in the request's Hibernate session, and isTransaction marks these actions as
 * transactional. After the main commit, doPostCommit opens a second transaction that deletes the
 * authenticators the service lists as unused, so an authenticator no longer referenced after a
 * save, such as one dropped by relinking credentials, can be removed.
 */
package com.fenmeto.everymail.journal.web.controller.setup.wizard;

import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.bean.LdapServerFormBean;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.DomainAuthenticator;
import com.fenmeto.everymail.journal.web.domain.EmailDomain;
import com.fenmeto.everymail.journal.web.domain.LdapProtocol;
import com.fenmeto.everymail.journal.web.domain.LdapServer;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.domain.MailServerType;
import com.fenmeto.everymail.journal.web.domain.StoreProtocol;
import com.fenmeto.everymail.journal.web.form.ExchangeSetupForm;
import com.fenmeto.everymail.journal.web.model.AuthenticatorService;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.LdapServerService;
import com.fenmeto.everymail.journal.web.model.MailServerService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;
import org.hibernate.Transaction;

public abstract class AbstractSetupWizardSaveAction extends AbstractSetupWizardAction
{
    /**
     * Subclasses declare their own logger field, which hides this one; the warning inside doSave
     * always goes through this field's logger.
     */
    protected Logger logger = Logger.getLogger(AbstractSetupWizardSaveAction.class);
    @Override
    public ActionForward executeSecure(Session session, Admin caller, MailServer mailServer, DomainAuthenticator otbAuthenticator,
            DomainAuthenticator journalAuthenticator, ActionMapping mapping, ExchangeSetupForm form,
            HttpServletRequest request, HttpServletResponse response, boolean back) throws Throwable
    {
        ActionForward forward = executeSave(session, caller, mailServer, otbAuthenticator, journalAuthenticator,
                mapping, form, request, response, back);

        return forward;
    }

    @Override
    protected void doPostCommit(Session session, Admin admin, ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        // The parent's post-commit work runs before the cleanup transaction is opened.
        super.doPostCommit(session, admin, mapping, form, request, response);
        if (this.isTransaction())
        {
            Transaction tx = null;
            try
            {
                // A separate transaction is needed because the main one has already committed; a
                // failure here rolls back only this cleanup and is rethrown to the caller.
                tx = session.beginTransaction();
                AuthenticatorService service = ServiceLocator.locate(AuthenticatorService.class);
                List<DomainAuthenticator> auths = service.listUnusedAuthenticators(session);
                if (!isEmpty(auths))
                {
                    for (DomainAuthenticator authenticator : auths)
                    {
                        session.delete(authenticator);
                    }
                }
                tx.commit();
            }
            catch (Exception e)
            {
                // Rollback happens only if a transaction was begun and is still active, so a
                // failure in beginTransaction itself does not raise a second error that hides the
                // first.
                if ((tx != null) && (tx.isActive()))
                {
                    tx.rollback();
                }
                throw e;
            }
        }
    }

    /**
     * Hook for each concrete save step; implementations call doSave with their section flags and
     * choose the forward to return.
     */
    public abstract ActionForward executeSave(Session session, Admin caller, MailServer mailServer,
            DomainAuthenticator otbAuthenticator, DomainAuthenticator journalAuthenticator, ActionMapping mapping,
            ExchangeSetupForm form, HttpServletRequest request, HttpServletResponse response, boolean back)
            throws Throwable;
    
    /**
     * Every save action is transactional, which also switches on the unused-authenticator cleanup
     * in doPostCommit.
     */
    @Override
    public boolean isTransaction()
    {
        return true;
    }

    /**
     * Writes the chosen sections from the form onto the given entities, creating a new MailServer
     * or DomainAuthenticator wherever one is null. The parameters are reassigned locally, so an
     * entity created by the journal section, such as a new mail server, is the same object the
     * mail and LDAP sections then fill in. Sections run in the order journal, mail, LDAP, and the
     * LDAP section links to whatever otbAuthenticator the earlier sections left.
     */
    protected void doSave(Session session, Admin caller, MailServer mailServer, DomainAuthenticator otbAuthenticator,
            DomainAuthenticator journalAuthenticator, ActionMapping mapping, ExchangeSetupForm form,
            HttpServletRequest request, boolean saveJournal, boolean saveMail, boolean saveLdap) throws ServiceException
    {
        if (saveJournal)
        {
            if (otbAuthenticator == null)
            {
                otbAuthenticator = new DomainAuthenticator();
            }
            if (journalAuthenticator == null)
            {
                journalAuthenticator = new DomainAuthenticator();
            }
            if (mailServer == null)
            {
                mailServer = new MailServer();
            }
            // Unlinked journal credentials need their own authenticator: if the journal
            // authenticator equals the mail-access one, a fresh one is created so that editing
            // journal credentials cannot overwrite the server's backup credentials.
            if (!form.isJournalLinkAuthenticator())
            {
                if (journalAuthenticator.equals(otbAuthenticator))
                {
                    journalAuthenticator = new DomainAuthenticator();
                }
                journalAuthenticator.setUsername(form.getJournalUsername());
                journalAuthenticator.setPassword(form.getJournalPassword());
                journalAuthenticator.setDomain(form.getJournalDomain());
                DBService.save(session, journalAuthenticator);
            }
            else
            {
                // Linked: journal and mail access share one authenticator, no journal credentials
                // are read from the form, and a previously separate journal authenticator is no
                // longer referenced by this mail server.
                journalAuthenticator = otbAuthenticator;
            }
            mailServer.setJournalActive(form.isMailServerJournalActive());
            mailServer.setJournalDelete(form.isMailServerDeleteArchivedJournal());
            mailServer.setJournalMailbox(form.getJournalMailbox());
            mailServer.setJournalNDR(form.isMailServerArchiveNDR());
            mailServer.setJournalAuthenticator(journalAuthenticator);
            mailServer.setEnvelopeJournalingEnabled(form.isMailServerEnvelopeJournaling());
            mailServer.setInternalOnly(form.isMailServerArchiveInternalOnly());
            DBService.save(session, mailServer);
        }
        if (saveMail)
        {
            MailServerService mailServerService = ServiceLocator.locate(MailServerService.class);
            if (mailServer == null)
            {
                mailServer = new MailServer();
            }
            if (otbAuthenticator == null)
            {
                otbAuthenticator = new DomainAuthenticator();
            }
            // The mail-access credentials are copied from the form unconditionally, replacing
            // whatever the authenticator held.
            otbAuthenticator.setUsername(form.getOtbUsername());
            otbAuthenticator.setPassword(form.getOtbPassword());
            otbAuthenticator.setDomain(form.getOtbDomain());
            DBService.save(session, otbAuthenticator);

            mailServer.setActive(form.isMailServerEnabled());
            mailServer.setExchangeMailboxPath(form.getMailServerOwaPath());
            mailServer.setFormBasedAuth(form.isMailServerOwaFormBasedAuth());
            mailServer.setFormBasedAuthUri(form.getMailServerOwaUri());
            mailServer.setHost(form.getMailServerHost());
            mailServer.setBackupAuthenticator(otbAuthenticator);
            // Type and protocol change only when the form supplies an id; an empty id keeps the
            // server's current value.
            if (!isEmpty(form.getMailServerTypeId()))
            {
                MailServerType type = mailServerService.loadType(session, form.getMailServerTypeId());
                mailServer.setMailServerType(type);
            }
            // The label falls back to the host: an empty label with host exch01 gives the name
            // exch01.
            if (!isEmpty(form.getMailServerLabel()))
            {
                mailServer.setName(form.getMailServerLabel());
            }
            else
            {
                mailServer.setName(form.getMailServerHost());
            }
            mailServer.setPort(form.getMailServerOwaPort());
            if (!isEmpty(form.getMailServerProtocol()))
            {
                StoreProtocol p = mailServerService.loadProtocol(session, form.getMailServerProtocol());
                mailServer.setProtocol(p);
            }
            mailServer.setSecure(form.isMailServerOwaSSL());
            DBService.save(session, mailServer);

            // Domains are rebuilt only when the form carries a domain list; in that case every
            // existing domain of the server is deleted and the list is parsed again from the
            // request.
            if (!isEmpty(form.getAllDomains()))
            {
                List<EmailDomain> domains = mailServer.getDomains();
                if (!isEmpty(domains))
                {
                    for (EmailDomain domain : domains)
                    {
                        session.delete(domain);
                    }
                }
                domains = mailServerService.parseServerDomainRequest(session, mailServer, request);
                // Every parsed domain is saved, but only selected ones are joined into
                // legacyDomains with commas and no spaces: a.com and c.com selected with b.com
                // unselected give "a.com,c.com", and none selected gives an empty string.
                StringBuffer legacyDomains = new StringBuffer();
                if (!isEmpty(domains))
                {
                    int count = 0;
                    for (EmailDomain domain : domains)
                    {
                        DBService.save(session, domain);
                        if (domain.isSelected())
                        {
                            if (count > 0)
                            {
                                legacyDomains.append(",");
                            }
                            legacyDomains.append(domain.getDomain());
                            count++;
                        }
                    }
                }
                mailServer.setEmailDomains(legacyDomains.toString());
            }
        }
        if (saveLdap)
        {
            LdapServerService ldapServerService = ServiceLocator.locate(LdapServerService.class);
            AuthenticatorService authenticatorService = ServiceLocator.locate(AuthenticatorService.class);
            // Each form bean describes one directory server; a bean with a directoryServerId
            // updates that server, and a bean without one (or whose server is not found) creates a
            // new one.
            List<LdapServerFormBean> ldaps = form.getLdapServers();
            if (!isEmpty(ldaps))
            {
                LdapServer ldapServer = null;
                LdapProtocol protocol = null;
                DomainAuthenticator ldapAuthenticator = null;

                for (LdapServerFormBean bean : ldaps)
                {
                    // Reset for each bean so that values from the previous server never carry over
                    // to the next.
                    ldapAuthenticator = null;
                    protocol = null;
                    ldapServer = null;
                    if (!isEmpty(bean.getDirectoryServerId()))
                    {
                        ldapServer = ldapServerService.load(session, bean.getDirectoryServerId());
                    }
                    if (ldapServer == null)
                    {
                        ldapServer = new LdapServer();
                    }
                    ldapAuthenticator = ldapServer.getDomainAuthenticator();
                    ldapServer.setActive(bean.isDirectoryServerEnabled());
                    ldapServer.setHost(bean.getDirectoryServerHost());
                    ldapServer.setMailServer(mailServer);
                    // Choosing the authenticator's domain clears any custom domain and DN stored
                    // on the server.
                    if (bean.isUseDirectoryAuthenticatorDomain())
                    {
                        ldapServer.setDomain(null);
                        ldapServer.setDN(null);
                    }
                    else
                    {
                        ldapServer.setDomain(bean.getCustomDirectoryDomain());
                        ldapServer.setDN(bean.getDN());
                    }

                    if (!isEmpty(bean.getDirectoryServerLabel()))
                    {
                        ldapServer.setName(bean.getDirectoryServerLabel());
                    }
                    else
                    {
                        ldapServer.setName(bean.getDirectoryServerHost());
                    }
                    ldapServer.setPort(bean.getDirectoryServerPort());
                    if (!isEmpty(bean.getDirectoryServerProtocol()))
                    {
                        protocol = ldapServerService.loadProtocol(session, bean.getDirectoryServerProtocol());
                        ldapServer.setProtocol(protocol);
                    }

                    // Linked: the server shares the mail-access authenticator, and its previous
                    // authenticator is simply dropped from the server without being edited.
                    if (bean.isDirectoryLinkAuthenticator())
                    {
                        if (otbAuthenticator != null)
                        {
                            ldapServer.setDomainAuthenticator(otbAuthenticator);
                        }
                        else
                        {
                            // With no mail-access authenticator, the server keeps whatever
                            // authenticator it already had and is still saved below.
                            logger.warn("Directory server for [" + bean.getDirectoryServerHost()
                                    + "] nominates linked authenticator but no authenticator was found");
                        }
                    }
                    else
                    {
                        // Unlinked: reuse the server's own authenticator, else the one named by
                        // directoryAuthenticatorId, else a new one; in every case an authenticator
                        // equal to the mail-access one is replaced by a new one, so directory
                        // credentials never overwrite it.
                        if (ldapAuthenticator != null)
                        {
                            if (ldapAuthenticator.equals(otbAuthenticator))
                            {
                                ldapAuthenticator = new DomainAuthenticator();
                            }
                        }
                        else
                        {
                            if (!isEmpty(bean.getDirectoryAuthenticatorId()))
                            {
                                ldapAuthenticator = authenticatorService.load(session, bean.getDirectoryAuthenticatorId());
                            }
                            if (ldapAuthenticator != null)
                            {
                                if (ldapAuthenticator.equals(otbAuthenticator))
                                {
                                    ldapAuthenticator = new DomainAuthenticator();
                                }
                            }
                            else
                            {
                                ldapAuthenticator = new DomainAuthenticator();
                            }
                        }
                        ldapAuthenticator.setUsername(bean.getDirectoryUsername());
                        ldapAuthenticator.setPassword(bean.getDirectoryPassword());
                        ldapAuthenticator.setDomain(bean.getDirectoryDomain());

                        DBService.save(session, ldapAuthenticator);

                        ldapServer.setDomainAuthenticator(ldapAuthenticator);
                    }

                    // Each bean's server is saved after its authenticator has been set, whether
                    // linked or not.
                    DBService.save(session, ldapServer);
                }
            }
        }
    }
}
