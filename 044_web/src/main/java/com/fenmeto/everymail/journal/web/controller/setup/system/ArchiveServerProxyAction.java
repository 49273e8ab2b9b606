/*
 * Prepares the proxy settings page for the archive server. It loads the single archive server
 * record, creating a default when none is stored, and copies the record's id and proxy host, port,
 * user and password into the ArchiveProxyForm. Nothing happens for another form type, and every
 * path returns the success forward.
 */
package com.fenmeto.everymail.journal.web.controller.setup.system;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.TransactionAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.ArchiveServer;
import com.fenmeto.everymail.journal.web.form.ArchiveProxyForm;
import com.fenmeto.everymail.journal.web.model.ArchiveServerService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * Archive Server Proxy Page
 */
public class ArchiveServerProxyAction extends TransactionAction {

  @Override
  public ActionForward executeACID(
      Session session, Admin admin, ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response)
      throws Exception {

    if (form instanceof ArchiveProxyForm) {

      ArchiveProxyForm aForm = (ArchiveProxyForm)form;
      ArchiveServerService archiveServerService = ServiceLocator.locate(ArchiveServerService.class);

      // get archive server object
      ArchiveServer server = null;
      server = archiveServerService.loadArchiveServer(session);
      // Creating a default here gives the page a record whose id can be posted back.
      if (server == null) {
        server = archiveServerService.createDefaultServer(session);
      }

      // transfer domain to form if new
      if (!aForm.hasValidationErrors()) {
        aForm.setArchiveServerId(server.getIdAsString());
        aForm.setProxyHost(server.getProxyHost());
        aForm.setProxyPass(server.getProxyPass());
        aForm.setProxyPort(server.getProxyPort());
        aForm.setProxyUser(server.getProxyUser());
      }

    }

    return mapping.findForward("fenmeto.forward.success");
  }

}
