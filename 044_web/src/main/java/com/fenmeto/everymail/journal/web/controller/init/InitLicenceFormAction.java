/*
 * Shows the licence entry page during initial setup by returning the success forward, leaving the
 * session, form and request unused.
 */
package com.fenmeto.everymail.journal.web.controller.init;

import com.fenmeto.everymail.journal.web.controller.BaseAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class InitLicenceFormAction extends BaseAction
{

    public InitLicenceFormAction()
    {
    }

    /* (non-Javadoc)
     * @see com.fenmeto.everymail.journal.web.controller.BaseAction#execute(org.hibernate.Session, org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    public ActionForward execute(Session session, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable
    {
        // Every request gets the same forward, so the page itself must supply whatever the licence
        // form needs.
        return mapping.findForward("fenmeto.forward.success");
    }

}
