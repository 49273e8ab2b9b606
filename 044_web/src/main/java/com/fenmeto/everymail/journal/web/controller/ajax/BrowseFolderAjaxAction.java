/*
 * Lets the browser walk the server's file system one level at a time, returning folders as XML. An
 * empty p parameter lists the file system roots. Otherwise the directories directly inside p are
 * listed through FolderFilter. Each entry carries its absolute path and a flag saying whether the
 * listing was of roots.
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.web.domain.Admin;

import java.io.File;
import java.io.FileFilter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class BrowseFolderAjaxAction
    extends AuthenticatedAjaxAction
{
  public String handleAjax(Session session, Admin admin, ActionMapping mapping, ActionForm form,
                           HttpServletRequest request, HttpServletResponse response)
      throws Throwable
  {
    String path = request.getParameter("p");
    File [] folders = null;
    boolean root = false;

    if (isEmpty(path))
    {
      folders = File.listRoots();
      root = true;
    }
    else
    {
      File file = new File(path);
      FolderFilter filter = new FolderFilter();
      folders = file.listFiles(filter);
      root = false;
    }

    StringBuffer strBuf = new StringBuffer();
    strBuf.append("<data>");
    // File.listFiles returns null when p is not a directory or cannot be read, which yields an
    // empty "<data></data>" rather than an error.
    if (folders != null)
    {
      for(int i = 0;i < folders.length;i++)
      {
        strBuf.append("<folder>");

        strBuf.append("<path>");
        strBuf.append(StringEscapeUtils.escapeXml(folders[i].getAbsolutePath()));
        strBuf.append("</path>");

        strBuf.append("<root>");
        // The flag is the same for every entry in one reply, because it describes the whole
        // listing.
        strBuf.append(String.valueOf(root));
        strBuf.append("</root>");

        strBuf.append("</folder>");
      }
    }

    strBuf.append("</data>");

    return strBuf.toString();
  }

  public boolean isDOMResponse()
  {
    return true;
  }

  private class FolderFilter
      implements FileFilter
  {
    public boolean accept(File pathname)
    {
      return pathname.isDirectory();
    }
  }
}
