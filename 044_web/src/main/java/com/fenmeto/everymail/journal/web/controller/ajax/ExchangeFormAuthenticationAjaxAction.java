/*
 * Checks that the given credentials can log in to an Exchange server and read a mailbox, and
 * answers ACK on success or an error text otherwise. Server settings come from the
 * ExchangeSetupForm, while user, pass, domain, fba and fbaurl come from request parameters. The
 * form's flavor builds both the authenticator and the host object, and a throwaway MailServer
 * whose temporary MailServerType names that flavor backs the MailStore. The store connects and
 * then lists the folders of a mailbox built for the user. The finally block disconnects any store
 * that was created, including after the early returns in the catch block.
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.error.ConnectionException;
import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.web.adapter.MailStore;
import com.fenmeto.everymail.journal.web.bean.SimpleMailbox;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.domain.MailServerType;
import com.fenmeto.everymail.journal.web.form.ExchangeSetupForm;
import com.fenmeto.everymail.journal.web.interfaces.IExchangeMailStoreHost;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreAuthenticator;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreFlavor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * Exchange authentication action - test authentication on Exchange server
 * and return information
 * 
 */
public class ExchangeFormAuthenticationAjaxAction extends AuthenticatedAjaxAction{

    /**
     * @see com.fenmeto.everymail.journal.web.controller.ajax.AjaxAction#handleAjax(org.hibernate.Session, com.fenmeto.everymail.journal.web.domain.Admin, org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    public String handleAjax(Session session, Admin admin, ActionMapping mapping,
                             ActionForm form, HttpServletRequest request,
                             HttpServletResponse response) throws Throwable
    {
        MailStore store = null;

        try
        {
            // A form of any other type, including null, gets this message as the reply, and no
            // store is created.
            if(!( form instanceof ExchangeSetupForm ))
            {
                return "Invalid parameters";
            }
            
            ExchangeSetupForm eForm = (ExchangeSetupForm)form;
            
            String host = eForm.getMailServerHost();

            String path = eForm.getMailServerOwaPath();
            
            // The host gets an empty mailbox name; the folder listing below reaches the mailbox
            // through the access path that the flavor derives from the authenticator.
            String mailbox = "";
            
            int port = eForm.getMailServerOwaPort();
            
            boolean bSecure = eForm.isMailServerOwaSSL();
            
            String user = request.getParameter("user");
            
            String pass = request.getParameter("pass");
            
            String domain = request.getParameter("domain");
            
            String fba = request.getParameter("fba");
            
            String fbaurl = request.getParameter("fbaurl");
            
            
            IMailStoreFlavor flavour = eForm.getFlavor();
            String mailServerTypeId = eForm.getMailServerTypeId();
            //create a temporary MailServerType
            MailServerType mailServerType = new MailServerType();
            // The type takes the form's type id as its name and the flavor's class name, and it
            // reaches the store only through the MailServer built below.
            mailServerType.setName(mailServerTypeId);
            mailServerType.setFlavorClass(flavour.getClass().getName());

           IMailStoreAuthenticator eAuth = flavour.newMailStoreAuthenticatorInstance();
           eAuth.setHost(host);
           eAuth.setUsername(user);
           eAuth.setPassword(pass);
           eAuth.setDomain(domain);
            
            IExchangeMailStoreHost eHost = flavour.newExchangeMailStoreHostInstance();
            eHost.setHost(host);
            eHost.setConnectionString(path);
            eHost.setPort(port);
            eHost.setMailbox(mailbox);
            eHost.setSecure(bSecure);
            
            // Form-based auth is set only when fba is given, and Boolean.parseBoolean turns
            // anything other than true, in any case, into false; an absent fba leaves the host's
            // own default in place.
            if(!isEmpty(fba))
            {
                eHost.setFormBasedAuth(Boolean.parseBoolean(fba));
            }
            // The URI is set even when it is null or when form-based auth is off.
            eHost.setFormBasedAuthUri(fbaurl);
            
            
            MailServer mailServer = new MailServer();
            mailServer.setMailServerType(mailServerType);
            
            store = new MailStore(mailServer, session);
            try
            {
                // A successful connect is not enough on its own; the folder listing below must
                // also succeed before ACK is returned.
                store.connect(eHost, eAuth);
                
                SimpleMailbox box = new SimpleMailbox();
                box.setUsername(user);
                
                // The access path is asked for after connect, using the same authenticator that
                // was passed to connect.
                String accessPath = flavour.getMailboxPath(eAuth);
                
                box.setMailboxAccessPath(accessPath);
                
                //test by listing folders!
                store.listFolders(box);
                
                //success!
                return "ACK";
            } catch(Exception e)
            {
                // A ConnectionException with code 404 still counts as success. Any other code, for
                // example 401, returns ErrorHandler's text for that exception. Exceptions that
                // ErrorHandler classes as network errors also become text, and all others are
                // rethrown once the finally block has disconnected.
                if( e instanceof ConnectionException )
                {
                    ConnectionException ce = (ConnectionException)e;
                    //404 is ok here!
                    if( ce.getErrorCode() != 404 )
                    {
                        return ErrorHandler.getNetErrorMessage(ce);
                    }else
                    {
                        return "ACK";
                    }
                }else if( ErrorHandler.isNetException(e))
                {
                    return ErrorHandler.getNetErrorMessage(e);
                }else
                {
                    //re-throw
                    throw e;
                }
            }
            
            
            
        } finally
        {
            // store stays null when the method returns before the MailStore exists, as with a
            // wrong form type, so disconnect runs only for a store that was built.
            if(store != null)
            {
                store.disconnect();
            }
        }
    }

}
