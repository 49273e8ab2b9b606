/*
 * Base for logged-in AJAX calls that answer with a short string instead of forwarding to a page.
 * executeSecure calls the subclass's handleAjax, turns any Throwable into an error message and
 * writes the result through AjaxUtils. Subclasses shape the reply by overriding isDOMResponse and
 * isSendResponse. parseTransferServer builds a transfer server from form parameters for subclasses
 * that test connections.
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.util.Utils;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.SimpleTransferServer;
import com.fenmeto.everymail.journal.web.domain.TransferProtocol;
import com.fenmeto.everymail.journal.web.interfaces.ITransferAuthServer;
import com.fenmeto.everymail.journal.web.model.ArchiveServerService;
import com.fenmeto.everymail.journal.web.util.AjaxUtils;

import java.io.IOException;
import java.net.UnknownHostException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public abstract class AuthenticatedAjaxAction
    extends AuthenticatedAction {
  /**
   * Reply strings shared with subclasses: ACK marks success, and DISABLED marks a server that is
   * absent or inactive.
   */
  public static final String ACK = "ACK";
  public static final String NACK = "NACK";
  public static final String DISABLED = "DISABLED";

  public abstract String handleAjax(Session session, Admin admin, ActionMapping mapping, ActionForm form,
                                    HttpServletRequest request, HttpServletResponse response)
      throws Throwable;

  public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping, ActionForm form, 
                                     HttpServletRequest request, HttpServletResponse response)
      throws Throwable {

    String strResponse = null;

    // Network errors get a short network message and other errors a detailed one, so the client
    // still receives text when handleAjax fails.
    try
    {
      strResponse = handleAjax(session, admin, mapping, form, request, response);
    }
    catch (Throwable ex)
    {
      ErrorHandler.handleError(ex, "Error processing ajax request");
      if (ErrorHandler.isNetException(ex))
      {
        strResponse = ErrorHandler.getNetErrorMessage(ex);
      }
      else
      {
        strResponse = ErrorHandler.getDetailedErrorMessage(ex);
      }
    }
    finally
    {
      // The reply is written in finally, so it goes out on both the success and error paths.
      // Returning null afterwards means Struts performs no forward.
      if (isSendResponse())
      {
        sendResponse(response, strResponse);
      }
    }

    return null;
  }

  public ActionForward getAuthFailedForward(Session session, ActionMapping mapping, ActionForm form,
                                            HttpServletRequest request, HttpServletResponse response)
      throws Exception
  {
    // An AJAX caller without a valid login gets this text in the normal reply format; returning
    // null means no forward is performed.
    sendResponse(response, "Not logged in");
    return null;
  }

  protected void sendResponse(HttpServletResponse response, String data)
      throws IOException
  {
    AjaxUtils.sendResponse(response, data, isDOMResponse());
  }

  public boolean isDOMResponse()
  {
    return false;
  }

  public boolean isSendResponse()
  {
    return true;
  }

  protected ITransferAuthServer parseTransferServer(Session session, HttpServletRequest request)
      throws ExchangeSyncException
  {
    // The server exists only in memory and is marked active; nothing here saves it.
    SimpleTransferServer server = new SimpleTransferServer();
    server.setActive(true);
    server.setAuthUser(request.getParameter("authUser"));
    server.setAuthPass(request.getParameter("authPass"));
    server.setEntry(request.getParameter("entry"));

    try
    {
      // A host that cannot be resolved is rethrown as ExchangeSyncException, the only checked
      // exception this method declares.
      String host = Utils.getHostSafe(request.getParameter("host"));
      server.setHost(host);
    }
    catch (UnknownHostException e)
    {
      throw new ExchangeSyncException(e);
    }

    // A missing or non-numeric port throws NumberFormatException, which reaches executeSecure and
    // is reported as an error message.
    server.setPort(Integer.parseInt(request.getParameter("port")));

    String useProxy = request.getParameter("useproxy");
    // Only "true", in any letter case, turns the proxy on. Any other non-empty value turns it off,
    // and an absent or empty value leaves the server's default untouched. Proxy fields are read
    // only when the proxy is on, and proxyport must then be numeric.
    if (!isEmpty(useProxy))
    {
      boolean bUseProxy = "true".equalsIgnoreCase(useProxy) ? true : false;
      server.setUseProxy(bUseProxy);

      if (bUseProxy)
      {
        server.setProxyHost(request.getParameter("proxyhost"));
        server.setProxyPort(Integer.parseInt(request.getParameter("proxyport")));
        server.setProxyUser(request.getParameter("proxyuser"));
        server.setProxyPass(request.getParameter("proxypass"));
      }
    }

    String protocol = request.getParameter("protocol");
    ArchiveServerService service = ServiceLocator.locate(ArchiveServerService.class);
    // The protocol parameter is used as the key to load a TransferProtocol entity through the
    // session.
    server.setProtocol(service.load(session, protocol, TransferProtocol.class));

    return server;
  }

}
