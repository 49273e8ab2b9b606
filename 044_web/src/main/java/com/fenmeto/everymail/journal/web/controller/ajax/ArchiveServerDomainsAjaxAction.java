/*
 * Returns the domain list for the archive server stored in the database as a small XML document.
 * The stored server is loaded and passed to GlobalService to collect its domains. Each domain is
 * wrapped in a domain element inside one domains element.
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.ArchiveServer;
import com.fenmeto.everymail.journal.web.model.ArchiveServerService;
import com.fenmeto.everymail.journal.web.model.GlobalService;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class ArchiveServerDomainsAjaxAction
    extends AuthenticatedAjaxAction
{
  /**
   * Returning true makes the inherited sendResponse send this reply through AjaxUtils in its DOM
   * mode.
   */
  public boolean isDOMResponse()
  {
    return true;
  }

  public String handleAjax(Session session, Admin admin, ActionMapping mapping, ActionForm form,
                           HttpServletRequest request, HttpServletResponse response)
      throws Throwable
  {
    StringBuffer buffer = new StringBuffer();

    GlobalService globalService = ServiceLocator.locate(GlobalService.class);
    ArchiveServerService service = ServiceLocator.locate(ArchiveServerService.class);
    ArchiveServer server = service.loadArchiveServer(session);

    Set<String> domains = globalService.getGlobalDomainList(session, server, server);
    buffer.append("<domains>");
    // An empty domain set still yields a well-formed "<domains></domains>" reply.
    if (!isEmpty(domains))
    {
      for (String domain : domains)
      {
        buffer.append("<domain>");
        buffer.append(domain);
        buffer.append("</domain>");
      }
    }
    buffer.append("</domains>");

    return buffer.toString();
  }
}
