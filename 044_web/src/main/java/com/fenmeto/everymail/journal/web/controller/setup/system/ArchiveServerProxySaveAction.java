/*
 * Stores the proxy host, password, port and user posted in an ArchiveProxyForm onto the archive
 * server record loaded through the service. No save call is made here, so writing the changes out
 * is left to the session passed in.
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
 * Archive Proxy Server Save Page
 */
public class ArchiveServerProxySaveAction extends TransactionAction {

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

      // update proxy
      if (server != null) {
        server.setProxyHost(aForm.getProxyHost());
        server.setProxyPass(aForm.getProxyPass());
        server.setProxyPort(aForm.getProxyPort());
        server.setProxyUser(aForm.getProxyUser());
      }

    }

    return mapping.findForward("fenmeto.forward.success");
  }

}
