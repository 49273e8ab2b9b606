/*
 * Chooses the first page of the application from start-up state, as a plain Struts Action with no
 * session or login wrapper. Until SystemInitialiser reports initialised, the boot forward is used;
 * after that DBStatus decides between the success, fail and setup forwards.
 */
package com.fenmeto.everymail.journal.web.controller.init;

import com.fenmeto.everymail.journal.web.init.SystemInitialiser;
import com.fenmeto.everymail.journal.web.util.DBStatus;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class InitAction extends Action
{
    public InitAction()
    {
        super();
    }

    /* (non-Javadoc)
     * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        ActionForward forward = null;
        // The DBStatus check runs only after initialisation, so its status is never consulted
        // while the system is still booting.
        if (SystemInitialiser.getInstance().isInitialised())
        {
            DBStatus status = DBStatus.getInstance();
            switch (status.getStatus())
            {
                case OK :
                    forward = mapping.findForward("fenmeto.forward.success");
                    break;
                case CORRUPT :
                    forward = mapping.findForward("fenmeto.forward.fail");
                    break;
                case NOT_FOUND :
                    forward = mapping.findForward("fenmeto.forward.setup");
                    break;
                // Any status besides OK, CORRUPT and NOT_FOUND also sends the user to setup, so a
                // new status value lands there unless a case is added.
                default:
                    forward = mapping.findForward("fenmeto.forward.setup");
                    break;
            }
        }
        else
        {
            forward = mapping.findForward("fenmeto.forward.boot");
        }
        return forward;
    }

}
