/*
 * Prepares the archive server settings page. It fetches the single archive server record through
 * the located service and creates a default one when none is stored. It then puts the transfer
 * protocol list into the request for the page's lookup and fills the form from the stored record.
 * All of this happens only when the form is an ArchiveServerForm, and every path ends at the
 * success forward.
 */
package com.fenmeto.everymail.journal.web.controller.setup.system;

import com.fenmeto.everymail.journal.domain.DomainObject;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.TransactionAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.ArchiveServer;
import com.fenmeto.everymail.journal.web.domain.TransferProtocol;
import com.fenmeto.everymail.journal.web.form.ArchiveServerForm;
import com.fenmeto.everymail.journal.web.model.ArchiveServerService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * Archive Server Page.
 */
public class ArchiveServerAction extends TransactionAction {

  @Override
  public ActionForward executeACID(
      Session session, Admin admin, ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response)
      throws Exception {

    if (form instanceof ArchiveServerForm) {

      ArchiveServerForm aForm = (ArchiveServerForm)form;
      ArchiveServerService archiveServerService = ServiceLocator.locate(ArchiveServerService.class);

      // get archive server object
      ArchiveServer server = null;
      server = archiveServerService.loadArchiveServer(session);
      // A first visit with no stored server still gets a record, so the copy below has something
      // to read from.
      if (server == null) {
        server = archiveServerService.createDefaultServer(session);
      }

      // prepare lookup objects
      List<DomainObject> protocols = archiveServerService.list(
          session, TransferProtocol.class);
      request.setAttribute("fenmeto.protocol.list", protocols);

      // transfer domain to form if new
      if (!aForm.hasValidationErrors()) {
        aForm.setActive(server.isActive());
        aForm.setAuthPass(server.getAuthPass());
        aForm.setAuthUser(server.getAuthUser());
        aForm.setEntry(server.getEntry());
        aForm.setHost(server.getHost());
        aForm.setId(server.getIdAsString());
        aForm.setName(server.getName());
        aForm.setPort(server.getPort());
        aForm.setUseProxy(server.isUseProxy());
        aForm.setProxyHost(server.getProxyHost());
        aForm.setProxyUser(server.getProxyUser());
        aForm.setProxyPass(server.getProxyPass());
        aForm.setProxyPort(server.getProxyPort());
        // The form holds only the protocol's id as a string, not the protocol object itself.
        aForm.setProtocol(server.getProtocol().getIdAsString());
      }

    }

    return mapping.findForward("fenmeto.forward.success");
  }

}
