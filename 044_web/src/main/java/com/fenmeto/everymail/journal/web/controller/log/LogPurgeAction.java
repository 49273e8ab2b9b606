/*
 * Purges all log data through LogService.deleteAll, using the session supplied by
 * TransactionAction's executeACID, then shows the success page.
 */
package com.fenmeto.everymail.journal.web.controller.log;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.TransactionAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.model.LogService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class LogPurgeAction extends TransactionAction
{

    public LogPurgeAction()
    {
    }

    /* (non-Javadoc)
     * @see com.fenmeto.everymail.journal.web.controller.TransactionAction#executeACID(org.hibernate.Session, com.fenmeto.everymail.journal.web.domain.Admin, org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    public ActionForward executeACID(Session session, Admin loggedInUser, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        LogService jservice = ServiceLocator.locate(LogService.class);
        // No form input or filter is read, so every request removes everything
        // LogService.deleteAll covers.
        jservice.deleteAll(session);
        // Success is returned whenever deleteAll returns normally; any exception it throws leaves
        // the method before this forward.
        return mapping.findForward("fenmeto.forward.success");
    }

}
