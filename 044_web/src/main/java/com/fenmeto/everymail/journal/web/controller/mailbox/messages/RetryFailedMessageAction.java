/*
 * Retries one failed message named by the id parameter, inside the executeACID hook of
 * TransactionAction, then forwards to the success view. The message is loaded with the supplied
 * Hibernate session and passed to MessageService.retryFailedMessage. An empty id only forwards.
 */
package com.fenmeto.everymail.journal.web.controller.mailbox.messages;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.TransactionAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.Message;
import com.fenmeto.everymail.journal.web.model.MessageService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class RetryFailedMessageAction extends TransactionAction {

  public RetryFailedMessageAction() {
    super();
  }

  @Override
  public ActionForward executeACID(Session session, Admin admin, ActionMapping mapping,
      ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
    MessageService messageService = ServiceLocator.locate(MessageService.class);
    String strId = request.getParameter("id");
    if (!isEmpty(strId)) {
      // Integer.valueOf throws NumberFormatException for a non-numeric id, and the exception
      // leaves executeACID uncaught.
      Message message = messageService.load(session, Integer.valueOf(strId), Message.class);
      messageService.retryFailedMessage(message);
    }
    return mapping.findForward("fenmeto.forward.success");
  }
}
