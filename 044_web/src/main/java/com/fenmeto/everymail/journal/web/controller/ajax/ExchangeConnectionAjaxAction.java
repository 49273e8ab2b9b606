/*
 * Handles an authenticated AJAX request that checks whether an Exchange host can be reached, and
 * replies with the plain string ACK or NACK. The host, path, port and secure flag come from
 * request parameters and are packed into an ExchangeMailStoreHost. That host is tested through a
 * MailStore built from the protocol record loaded under the name EXCHANGE with the caller's
 * Hibernate session.
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.adapter.MailStore;
import com.fenmeto.everymail.journal.web.adapter.exchange.ExchangeMailStoreHost;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.StoreProtocol;
import com.fenmeto.everymail.journal.web.model.MailServerService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * Exchange connection action - test the connection to an Exchange server
 * and return the result
 * 
 */
public class ExchangeConnectionAjaxAction extends AuthenticatedAjaxAction{

    /**
     * @see com.fenmeto.everymail.journal.web.controller.ajax.AjaxAction#handleAjax(org.hibernate.Session, com.fenmeto.everymail.journal.web.domain.Admin, org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    public String handleAjax(Session session, Admin user, ActionMapping mapping,
                             ActionForm form, HttpServletRequest request,
                             HttpServletResponse response) throws Throwable
    {
        MailStore store = null;

        String host = request.getParameter("host");

        String path = request.getParameter("path");
        
        String port = request.getParameter("port");
        
        String secure = request.getParameter("secure");
        
        // Only a secure value equal to true after trimming, in any letter case, turns the secure
        // connection on; a missing or empty value, or any other text such as yes, leaves it off.
        boolean bSecure = false;
        if(!isEmpty(secure))
        {
            if(secure.trim().equalsIgnoreCase("true"))
            {
                bSecure = true;
            }
        }
        
        
        ExchangeMailStoreHost eHost = new ExchangeMailStoreHost(host, path);
        // port must be a decimal integer; a missing or non-numeric value makes parseInt throw
        // NumberFormatException, which leaves handleAjax before any connection test.
        eHost.setPort(Integer.parseInt(port));
        eHost.setSecure(bSecure);

        MailServerService journalServerService = ServiceLocator.locate(MailServerService.class);
        // The protocol is looked up by the fixed name EXCHANGE through the caller's session, so
        // this action needs an open session.
        StoreProtocol protocol = journalServerService.loadProtocol(session, "EXCHANGE");
        
        store = new MailStore(protocol);
        
        // Only the boolean from test decides the reply, so no detail of a failed test reaches the
        // client.
        if(store.test(eHost))
        {
            return "ACK";
        }else
        {
            return "NACK";
        }
    }

}
