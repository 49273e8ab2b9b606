/*
 * Shows one page of a single mailbox's messages, filtered by the type parameter. When a mailboxId
 * is given, the action loads the Mailbox, reads the displaytag page number and calls a matching
 * pair of count and list methods on MessageService for failed, lost, duplicate or abandoned
 * messages, or for all messages otherwise. The rows, the mailbox id, the page size and the total
 * go into request attributes. Without a mailboxId no attributes are set, and the success view is
 * still returned.
 */
package com.fenmeto.everymail.journal.web.controller.mailbox.messages;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.domain.Message;
import com.fenmeto.everymail.journal.web.model.MessageService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.displaytag.tags.TableTagParameters;
import org.displaytag.util.ParamEncoder;
import org.hibernate.Session;

/**
 * This handles the list of messages in the archive
 *
 */
public class ListMessagesAction extends AuthenticatedAction {
  /**
   * Page size of 15 rows, passed to every list query and to the view as the list maximum.
   */
  public static final int MAX_MESSAGE_RESULTS = 15;

  public ListMessagesAction() {
    super();
  }

  @Override
  public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping,
      ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable {
    MessageService messageService = ServiceLocator.locate(MessageService.class);
    String strId = request.getParameter("mailboxId");
    String strType = request.getParameter("type");
    if (!isEmpty(strId)) {
      // Integer.parseInt throws NumberFormatException for a non-numeric mailboxId, and it is not
      // caught here.
      Mailbox mailbox = messageService.load(session, Integer.parseInt(strId), Mailbox.class);
      String strPage = request.getParameter(new ParamEncoder("message")
          .encodeParameterName(TableTagParameters.PARAMETER_PAGE));
      int page = 1;
      if (!isEmpty(strPage)) {
        page = Integer.parseInt(strPage);
      }
      long count = 0;
      List<Message> messages = null;
      // A missing type means all messages. Matching ignores case, so "Failed" selects the failed
      // branch, and any unrecognised value falls into the all-messages branch.
      if (isEmpty(strType)) {
        strType = "all";
      }
      if (strType.equalsIgnoreCase("failed")) {
        // In each branch the count and the list come from the same filter, so the total handed to
        // the view matches the rows being paged.
        count = messageService.countFailedMessagesForMailbox(session, mailbox, true);
        messages = messageService.listFailedMessagesForMailbox(session, mailbox,
            MAX_MESSAGE_RESULTS, page);
      } else if (strType.equalsIgnoreCase("lost")) {
        count = messageService.countLostMessagesForMailbox(session, mailbox, true);
        messages = messageService.listLostMessagesForMailbox(session, mailbox, MAX_MESSAGE_RESULTS,
            page);
      } else if (strType.equalsIgnoreCase("duplicate")) {
        count = messageService.countDuplicateMessagesForMailbox(session, mailbox, true);
        messages = messageService.listDuplicateMessagesForMailbox(session, mailbox,
            MAX_MESSAGE_RESULTS, page);
      } else if (strType.equalsIgnoreCase("abandoned")) {
        count = messageService.countAbandonedMessagesForMailbox(session, mailbox, true);
        messages = messageService.listAbandonedMessagesForMailbox(session, mailbox,
            MAX_MESSAGE_RESULTS, page);
      } else {
        count = messageService.countTotalMessagesForMailbox(session, mailbox);
        messages = messageService.listAllMessagesForMailbox(session, mailbox, MAX_MESSAGE_RESULTS,
            page);
      }
      request.setAttribute("fenmeto.message.list", messages);
      // The mailbox id is passed back as the original request string, not taken from the loaded
      // Mailbox.
      request.setAttribute("fenmeto.mailbox.id", strId);
      request.setAttribute("fenmeto.message.list.max", MAX_MESSAGE_RESULTS);
      // The long count is narrowed to int for the view attribute.
      request.setAttribute("fenmeto.message.list.size", (int) count);
    }
    return mapping.findForward("fenmeto.forward.success");
  }
}
