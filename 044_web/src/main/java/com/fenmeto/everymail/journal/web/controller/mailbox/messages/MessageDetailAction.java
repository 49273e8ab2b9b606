/*
 * Loads one Message by the numeric id parameter and puts it in the request for the detail view.
 * Without an id nothing is loaded, and the view gets no message attribute.
 */
package com.fenmeto.everymail.journal.web.controller.mailbox.messages;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.Message;
import com.fenmeto.everymail.journal.web.model.MessageService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * This action handles retrieving details for a Message row.
 *
 */
public class MessageDetailAction extends AuthenticatedAction {
  public MessageDetailAction() {
    super();
  }

  @Override
  public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping,
      ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable {
    String id = request.getParameter("id");
    if (!isEmpty(id)) {
      MessageService messageService = ServiceLocator.locate(MessageService.class);
      // Integer.valueOf throws NumberFormatException for a non-numeric id, which leaves
      // executeSecure uncaught. Whatever load returns, null included, is stored as is.
      Message message = messageService.load(session, Integer.valueOf(id), Message.class);
      request.setAttribute("fenmeto.message", message);
    }
    return mapping.findForward("fenmeto.forward.success");
  }
}
