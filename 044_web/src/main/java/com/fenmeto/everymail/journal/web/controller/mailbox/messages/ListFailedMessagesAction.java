/*
 * Shows one page of failed messages across the whole archive. The page number comes from the
 * displaytag paging parameter of the table with uid "message", the total failed count from
 * ReportingService and the page of rows from MessageService. The view receives the rows, the page
 * size and the total, so it can page through the full set while only one page is loaded.
 */
package com.fenmeto.everymail.journal.web.controller.mailbox.messages;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.Message;
import com.fenmeto.everymail.journal.web.model.MessageService;
import com.fenmeto.everymail.journal.web.model.ReportingService;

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
 * This handles the list of failed messages in the archive
 *
 */
public class ListFailedMessagesAction extends AuthenticatedAction {
  /**
   * Page size of 20 rows, passed both to the list query and to the view as the list maximum.
   */
  public static final int MAX_MESSAGE_RESULTS = 20;

  public ListFailedMessagesAction() {
    super();
  }

  @Override
  public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping,
      ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable {
    MessageService messageService = ServiceLocator.locate(MessageService.class);
    ReportingService reportingService = ServiceLocator
        .locate(ReportingService.class);
    // ParamEncoder builds the encoded page parameter name that displaytag uses for the "message"
    // table; a missing value means page 1.
    String strPage = request.getParameter(new ParamEncoder("message")
        .encodeParameterName(TableTagParameters.PARAMETER_PAGE));
    int page = 1;
    if (!isEmpty(strPage)) {
      page = Integer.parseInt(strPage);
    }

    long count = reportingService.calcNumMessagesFailed(session);
    List<Message> messages = messageService.listFailedMessages(session, MAX_MESSAGE_RESULTS, page);
    request.setAttribute("fenmeto.message.list", messages);
    request.setAttribute("fenmeto.message.list.max", MAX_MESSAGE_RESULTS);
    // The long total is narrowed to int for the view attribute.
    request.setAttribute("fenmeto.message.list.size", (int) count);
    return mapping.findForward("fenmeto.forward.success");
  }
}
