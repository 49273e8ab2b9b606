/*
 * Streams one file from the log folder to the browser as a plain-text download. The "log" request
 * parameter is reduced to its last name component, resolved against WebUtils.getLogPath() and
 * piped straight to the response output stream. The method returns null because the response body
 * has already been written. A blank parameter or a missing file sends nothing.
 */
package com.fenmeto.everymail.journal.web.controller.log;

import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.util.WebUtils;
import com.fenmeto.io.StreamPipe;

import java.io.File;
import java.io.FileInputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class DownloadLogAction extends AuthenticatedAction
{

    public DownloadLogAction()
    {
    }

    /* (non-Javadoc)
     * @see com.fenmeto.everymail.journal.web.controller.AuthenticatedAction#executeSecure(org.hibernate.Session, com.fenmeto.everymail.journal.web.domain.Admin, org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    public ActionForward executeSecure(Session session, Admin loggedInUser, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable
    {
        String log = request.getParameter("log");
        if (!isEmpty(log))
        {
            // only plain file names inside the log folder may be requested
            log = new File(log).getName();
            File file = new File(WebUtils.getLogPath(),log);
            FileInputStream fin = null;
            if (file.exists())
            {
                try
                {
                    fin = new FileInputStream(file);
                    response.setContentType("text/plain");
                    // The reduced name is also the download file name, so a user saving the file
                    // gets the log's own name.
                    response.setHeader("Content-Disposition", "attachment;filename=\"" + log + "\"");
                    StreamPipe.pipe(fin, response.getOutputStream());
                }
                finally 
                {
                    // The finally block closes the input stream even if piping to the response
                    // throws.
                    if (fin != null)
                    {
                        fin.close();
                    }
                }
            }

        }
        // Null tells Struts not to forward, since the response body, if any, has already been
        // written.
        return null;
    }


}
