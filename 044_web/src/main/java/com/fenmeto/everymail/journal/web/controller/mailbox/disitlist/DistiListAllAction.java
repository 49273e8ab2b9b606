/*
 * Lists every distribution-list mailbox for an authenticated admin and reports whether the archive
 * server can be reached, putting both in request attributes before forwarding to the success view.
 * The mailbox list is loaded first. The reachability check is best effort: any exception from
 * loading the archive server or testing its adapter is swallowed, so the page still renders, with
 * the server shown as offline.
 */
package com.fenmeto.everymail.journal.web.controller.mailbox.disitlist;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.ArchiveServer;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.model.ArchiveServerService;
import com.fenmeto.everymail.journal.web.model.MailboxService;
import com.fenmeto.everymail.journal.web.transfer.factory.TransferAdapterFactory;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class DistiListAllAction extends AuthenticatedAction {
  public DistiListAllAction() {
    super();
  }

  @Override
  public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping,
      ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable {
    MailboxService mailboxService = ServiceLocator.locate(MailboxService.class);
    ArchiveServerService archiveServerService = ServiceLocator
        .locate(ArchiveServerService.class);

    List<Mailbox> boxes = mailboxService.listAllDistributionLists(session);
    // Starts false so the flag stays false if loading or testing the archive server throws.
    boolean online = false;
    try {
      ArchiveServer archiveServer = archiveServerService.loadArchiveServer(session);
      // The factory picks a transfer adapter for this archive server, and the boolean from its
      // test call becomes the online flag.
      online = TransferAdapterFactory.getInstance().getAdapter(archiveServer).test(archiveServer);
    } catch (Exception ignore) {
    }
    request.setAttribute("fenmeto.archive.server.online", online);
    request.setAttribute("fenmeto.mailbox.list", boxes);
    return mapping.findForward("fenmeto.forward.success");
  }
}
