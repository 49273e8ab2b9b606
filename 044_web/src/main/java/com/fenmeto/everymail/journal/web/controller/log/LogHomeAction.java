/*
 * Builds the log list page. The files in the log folder are wrapped by FileBean.getBeans into the
 * "fenmeto.log.list" request attribute, and the folder path is stored as "fenmeto.log.path". The
 * success forward is returned in every case.
 */
package com.fenmeto.everymail.journal.web.controller.log;

import com.fenmeto.everymail.journal.web.bean.FileBean;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.util.WebUtils;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class LogHomeAction extends AuthenticatedAction
{

    public LogHomeAction()
    {
    }
    /* (non-Javadoc)
     * @see com.fenmeto.everymail.journal.web.controller.AuthenticatedAction#executeSecure(org.hibernate.Session, com.fenmeto.everymail.journal.web.domain.Admin, org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    public ActionForward executeSecure(Session session, Admin loggedInUser, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable
    {
        String path = WebUtils.getLogPath();
        File logs = new File(path);
        // A missing path, or a path that is a plain file, skips the listing, and the page then
        // gets no list attribute.
        if (logs.exists() && logs.isDirectory())
        {
            File [] files = logs.listFiles();
            // The list attribute is set only when isEmpty finds files, so the page must handle it
            // being absent.
            if (!isEmpty(files))
            {
                request.setAttribute("fenmeto.log.list", FileBean.getBeans(files));
            }
        }
        // The path is set even when nothing could be listed, so the page can show which folder was
        // checked.
        request.setAttribute("fenmeto.log.path", path);
        return mapping.findForward("fenmeto.forward.success");
    }

}
