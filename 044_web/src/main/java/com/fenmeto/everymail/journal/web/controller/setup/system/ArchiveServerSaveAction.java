/*
 * Copies every field of a posted ArchiveServerForm onto the stored archive server record:
 * activation, credentials, entry, host, name, port, proxy settings and transfer protocol. Nothing
 * is created when the record is missing, so a save without a stored server changes nothing but
 * still forwards to success. Changes are made on the loaded object with no explicit save call.
 */
package com.fenmeto.everymail.journal.web.controller.setup.system;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.util.Utils;
import com.fenmeto.everymail.journal.web.controller.TransactionAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.ArchiveServer;
import com.fenmeto.everymail.journal.web.domain.TransferProtocol;
import com.fenmeto.everymail.journal.web.form.ArchiveServerForm;
import com.fenmeto.everymail.journal.web.model.ArchiveServerService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * Archive Server Save Action
 */
public class ArchiveServerSaveAction extends TransactionAction {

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

      // transfer form to domain
      if (server != null) {
        server.setActive(aForm.isActive());
        server.setAuthPass(aForm.getAuthPass());
        server.setAuthUser(aForm.getAuthUser());
        server.setEntry(aForm.getEntry());
        // The host goes through Utils.getHostSafe before it is stored, while the proxy host below
        // is stored as posted.
        server.setHost(Utils.getHostSafe(aForm.getHost()));
        server.setName(aForm.getName());
        server.setPort(aForm.getPort());
        server.setUseProxy(aForm.isUseProxy());
        server.setProxyHost(aForm.getProxyHost());
        server.setProxyUser(aForm.getProxyUser());
        server.setProxyPass(aForm.getProxyPass());
        server.setProxyPort(aForm.getProxyPort());
        // The form carries only the protocol's id string, so the matching protocol is looked up;
        // when none is found, the server keeps its previous protocol.
        TransferProtocol protocol = archiveServerService.loadProtocol(
            session, aForm.getProtocol());
        if (protocol != null)
          server.setProtocol(protocol);
      }

    }

    return mapping.findForward("fenmeto.forward.success");
  }

}
