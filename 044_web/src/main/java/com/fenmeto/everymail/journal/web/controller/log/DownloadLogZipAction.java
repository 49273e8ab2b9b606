/*
 * Sends one log file to the browser as a zip archive. The log name is reduced and resolved under
 * the log folder as in the plain download. A temporary zip is written beside it, then re-read and
 * streamed with its length as Content-Length. The temporary zip is deleted in the finally block
 * whether or not streaming worked.
 */
package com.fenmeto.everymail.journal.web.controller.log;

import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.util.WebUtils;
import com.fenmeto.io.StreamPipe;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class DownloadLogZipAction extends AuthenticatedAction
{

    public DownloadLogZipAction()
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
            FileOutputStream fout = null;
            ZipOutputStream zip = null;
            ZipEntry entry =  null;
            // For "server.log" the temporary archive is "<log path>/server.log.zip" and the
            // browser receives "server.log.zip".
            String zipShortName = log+".zip";
            String zipName = file.getAbsolutePath()+".zip";
            File zipFile = new File(zipName);
            if (file.exists())
            {
                try
                {
                    fout = new FileOutputStream(zipName);
                    zip = new ZipOutputStream(fout);
                    // The archive has a single entry named after the log file, with no folder
                    // prefix.
                    entry = new ZipEntry(file.getName());
                    zip.putNextEntry(entry);
                    fin = new FileInputStream(file);
                    StreamPipe.pipe(fin, zip);
                    zip.closeEntry();
                    fin.close();
                    // The zip must be closed before its length is read and it is re-opened,
                    // because closing writes the archive's trailing directory; reading earlier
                    // would give a short, broken archive.
                    zip.close();
                    // fin is reused for the zip file, so the finally block closes this second
                    // stream. The first stream was already closed above.
                    fin = new FileInputStream(zipName);
                    response.setContentType("application/zip");
                    response.setHeader("Content-Length", String.valueOf(zipFile.length()));
                    response.setHeader("Content-Disposition", "attachment;filename=\"" + zipShortName + "\"");
                    StreamPipe.pipe(fin, response.getOutputStream());
                }
                finally 
                {
                    if (fin != null)
                    {
                        fin.close();
                    }
                    // Closing the zip also closes fout. fout is closed on its own only when the
                    // ZipOutputStream was never created.
                    if (zip != null)
                    {
                        zip.close();
                    }
                    else if (fout != null)
                    {
                        fout.close();
                    }
                    // The temporary archive is removed even after a failure, so no zip copies
                    // build up in the log folder.
                    if (!isEmpty(zipName) && zipFile != null && zipFile.exists())
                    {
                        zipFile.delete();
                    }
                }
            }

        }
        return null;
    }

}
