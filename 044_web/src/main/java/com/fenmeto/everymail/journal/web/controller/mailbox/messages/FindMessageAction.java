/*
 * Runs one of four message searches, chosen by the radSearchType parameter, and puts the resulting
 * collection in the request for the success view. Type 0 loads a single message by database id, 1
 * searches by Message-ID, 2 by subject and 3 by size; types 1 to 3 are capped by max, which
 * defaults to 50. Parse errors in type, id or size go to ErrorHandler. When a search is skipped,
 * the list attribute is null for types 1 to 3 or for any other type number, and an empty list for
 * type 0.
 */
package com.fenmeto.everymail.journal.web.controller.mailbox.messages;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.Message;
import com.fenmeto.everymail.journal.web.model.MessageService;

import java.util.Collection;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * This handles searching for messages
 *
 */
public class FindMessageAction extends AuthenticatedAction {

  public FindMessageAction() {
    super();
  }

  @Override
  public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping,
      ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable {
    String strId = request.getParameter("id");
    String strSubject = request.getParameter("subject");
    String strSize = request.getParameter("size");
    String strSizeType = request.getParameter("sizeType");
    String strMessageID = request.getParameter("messageId");
    String strMax = request.getParameter("max");
    String strType = request.getParameter("radSearchType");
    // Only id, subject and messageId are trimmed; a null is kept as null so the isEmpty checks
    // below still see a missing parameter.
    strId = strId == null ? strId : strId.trim();
    strSubject = strSubject == null ? strSubject : strSubject.trim();
    strMessageID = strMessageID == null ? strMessageID : strMessageID.trim();

    Collection<Message> messages = null;
    MessageService messageService = ServiceLocator.locate(MessageService.class);

    // An absent or unparsable type leaves 0, so the search falls back to lookup by database id.
    int type = 0;
    if (!isEmpty(strType)) {
      try {
        type = Integer.parseInt(strType);
      } catch (NumberFormatException e) {
        ErrorHandler.handleError(e, "Invalid number for type in Find Messages");
      }
    }
    int max = 50;
    if (!isEmpty(strMax)) {
      max = Integer.parseInt(strMax);
    }

    long from;
    long to;
    switch (type) {
    case 0:
      try {
        // The list is created before the lookup. A missing or non-numeric id makes Integer.valueOf
        // throw NumberFormatException, which is caught, so the view gets an empty list rather than
        // null.
        messages = new LinkedList<Message>();
        Message message = messageService.load(session, Integer.valueOf(strId), Message.class);
        if (message != null) {
          messages.add(message);
        }
      } catch (NumberFormatException e) {
        ErrorHandler.handleError(e, "Invalid number for DB ID in Find Messages");
      }
      break;
    case 1:
      if (!isEmpty(strMessageID)) {
        messages = messageService.findByMessageID(session, strMessageID, max);
      }
      break;
    case 2:
      if (!isEmpty(strSubject)) {
        messages = messageService.findBySubject(session, strSubject, max);
      }
      break;
    case 3:
      if (!isEmpty(strSize) && !isEmpty(strSizeType)) {
        try {
          long lSize = Long.parseLong(strSize);
          // The entered size is taken as kilobytes: 10 becomes 10240 bytes.
          lSize = lSize * 1024;
          int sizeType = Integer.parseInt(strSizeType);
          // sizeType 0 asks for messages of at least that size, for example 10240 up to
          // Long.MAX_VALUE; any other sizeType asks for sizes from 0 up to it.
          if (sizeType == 0) {
            from = lSize;
            to = Long.MAX_VALUE;
          } else {
            from = 0L;
            to = lSize;
          }
          messages = messageService.findBySize(session, from, to, max);
        } catch (NumberFormatException e) {
          ErrorHandler.handleError(e, "Invalid number for size in Find Messages");
        }
      }
      break;
    }
    request.setAttribute("fenmeto.message.list", messages);
    return mapping.findForward("fenmeto.forward.success");
  }
}
