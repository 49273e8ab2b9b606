/*
 * Applies MessageService's bulk update to all failed messages through the executeACID hook of
 * TransactionAction, then forwards to the success view; it reads no request parameters.
 */
package com.fenmeto.everymail.journal.web.controller.mailbox.messages;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.TransactionAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.model.MessageService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class RetryFailedMessagesAction extends TransactionAction {

  public RetryFailedMessagesAction() {
    super();
  }

  @Override
  public ActionForward executeACID(Session session, Admin admin, ActionMapping mapping,
      ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
    MessageService messageService = ServiceLocator.locate(MessageService.class);
    // The bulk update runs on the Hibernate session that TransactionAction passes in, not on a
    // session of its own.
    messageService.bulkUpdateFailedMessages(session);
    return mapping.findForward("fenmeto.forward.success");
  }
}
