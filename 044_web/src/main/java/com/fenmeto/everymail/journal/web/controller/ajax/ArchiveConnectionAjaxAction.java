/*
 * Tests whether an archive server described by the form parameters can be reached, without
 * checking credentials. The server is parsed from the request, and its transfer adapter runs test.
 * The result becomes ACK or "Connection Error".
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.interfaces.ITransferAuthServer;
import com.fenmeto.everymail.journal.web.transfer.factory.TransferAdapterFactory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class ArchiveConnectionAjaxAction
    extends AuthenticatedAjaxAction
{
  public String handleAjax(Session session, Admin admin, ActionMapping mapping, ActionForm form,
                           HttpServletRequest request, HttpServletResponse response)
      throws Throwable
  {
    ITransferAuthServer server = parseTransferServer(session, request);
    // Adapter exceptions are logged and folded into the same "Connection Error" as a false test
    // result, so the two cases look alike to the caller. Errors from parseTransferServer, above
    // this try, still go to the base error handling.
    try
    {
      if (!TransferAdapterFactory.getInstance().getAdapter(server).test(server))
      {
        return "Connection Error";
      }
      else
      {
        return ACK;
      }
    }
    catch (Exception e)
    {
      ErrorHandler.handleError(e, "Failure during connection test");
    }
    return "Connection Error";
  }
}
