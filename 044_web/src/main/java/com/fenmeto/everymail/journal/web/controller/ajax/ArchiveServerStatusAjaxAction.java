/*
 * Reports the state of the configured archive server. The stored server is loaded first. If it is
 * missing or inactive, the reply is DISABLED and no connection is attempted. Otherwise its adapter
 * authenticates it with its own stored credentials, and the result maps to ACK or an error
 * message.
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.ArchiveServer;
import com.fenmeto.everymail.journal.web.model.ArchiveServerService;
import com.fenmeto.everymail.journal.web.transfer.factory.TransferAdapterFactory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class ArchiveServerStatusAjaxAction
    extends AuthenticatedAjaxAction
{
  public String handleAjax(Session session, Admin admin, ActionMapping mapping, ActionForm form,
                           HttpServletRequest request, HttpServletResponse response)
      throws Throwable
  {
    ArchiveServerService service = ServiceLocator.locate(ArchiveServerService.class);
    ArchiveServer server = service.loadArchiveServer(session);

    // Exceptions during authentication are logged and end in "Connection Error". A failure while
    // loading the server happens before this try and is handled by the base executeSecure.
    try
    {
      if (server == null || !server.isActive())
      {
        return DISABLED;
      }
      else if (!TransferAdapterFactory.getInstance().getAdapter(server).authenticate(server, server))
      {
        return "Authentication Failed or Connection Error";
      }
      else
      {
        return ACK;
      }
    }
    catch (Exception e)
    {
      ErrorHandler.handleError(e, "Failure during archive server authentication");
    }

    return "Connection Error";
  }
}
