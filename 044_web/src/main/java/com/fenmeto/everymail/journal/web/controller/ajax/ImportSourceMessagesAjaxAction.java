/*
 * Builds one page of an import source's message list as an XML string for an AJAX client. Six
 * optional filter flags, the start offset and the page size come from request parameters. The
 * message service counts and lists the matching messages with the same arguments, and
 * MessageService.createAjaxMessageElement renders each message. The reply always has the data
 * root; the messages, length, total and current elements appear only when a source id is given and
 * that source loads.
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.ImportSource;
import com.fenmeto.everymail.journal.web.domain.Message;
import com.fenmeto.everymail.journal.web.model.ImportService;
import com.fenmeto.everymail.journal.web.model.MessageService;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

import java.util.Base64;

/**
 * Retrieves list of messages for an import source.
 * <p/>
 * Expects the request parameters:
 * <p/>
 * id = import source id
 * start = offset
 * max = max number to return
 * <p/>
 * a, s, d, f, l, i are optional Boolean values used for filtering by archived, skipped,
 * duplicate, failed, lost and incomplete messages
 * <p/>
 * Returns xml in the format of
 * <code>
 * &lt;data&gt;
 * &lt;messages&gt;...&lt;/messages&gt;
 * &lt;length&gt;&lt;/length&gt;
 * &lt;total&gt;&lt;/total&gt;
 * &lt;current&gt;&lt;/current&gt;
 * &lt;/data&gt;
 * </code>
 * <p/>
 * total = total number of messages of the source
 * length = number of messages matching the filters
 *
 */
public class ImportSourceMessagesAjaxAction extends AuthenticatedAjaxAction {
    static DateFormat dateFormatter = new SimpleDateFormat("dd/MMM/yyyy hh:mm a");
    static NumberFormat numberFormat = new DecimalFormat("#,###,##0");

    Base64.Encoder encoder = Base64.getMimeEncoder();

    /*
     * (non-Javadoc)
     * @see com.fenmeto.everymail.journal.web.controller.ajax.AjaxAction#handleAjax(org.hibernate.Session, com.fenmeto.everymail.journal.web.domain.Admin, org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    public String handleAjax(Session session,
                             Admin user,
                             ActionMapping mapping,
                             ActionForm form,
                             HttpServletRequest request,
                             HttpServletResponse response) throws Throwable {
        // The root is opened before any check, so a missing or unknown source still yields an
        // empty data element.
        StringBuffer xml = new StringBuffer();

        xml.append("<data>");

        String strSourceId = request.getParameter("id");
        String strStart = request.getParameter("start");
        String strMax = request.getParameter("max");
        String strArchived = request.getParameter("a");
        String strSkipped = request.getParameter("s");
        String strDuplicate = request.getParameter("d");
        String strFailed = request.getParameter("f");
        String strLost = request.getParameter("l");
        String strIncomplete = request.getParameter("i");

        // Each filter stays null, not false, when its parameter is absent or empty;
        // Boolean.valueOf turns any given text other than true, in any case, into false.
        Boolean archived = null;
        Boolean skipped = null;
        Boolean duplicate = null;
        Boolean failed = null;
        Boolean lost = null;
        Boolean incomplete = null;

        if (!isEmpty(strArchived)) {
            archived = Boolean.valueOf(strArchived);
        }

        if (!isEmpty(strSkipped)) {
            skipped = Boolean.valueOf(strSkipped);
        }

        if (!isEmpty(strDuplicate)) {
            duplicate = Boolean.valueOf(strDuplicate);
        }

        if (!isEmpty(strFailed)) {
            failed = Boolean.valueOf(strFailed);
        }

        if (!isEmpty(strLost)) {
            lost = Boolean.valueOf(strLost);
        }

        if (!isEmpty(strIncomplete)) {
            incomplete = Boolean.valueOf(strIncomplete);
        }

        // Without an id, or when no source loads for it, only the empty data root is returned.
        if (!isEmpty(strSourceId)) {
            ImportService importService = ServiceLocator.locate(ImportService.class);
            MessageService messageService = ServiceLocator.locate(MessageService.class);

            ImportSource source = importService.load(strSourceId, session);

            if (source != null) {
                // total counts every message of the source regardless of the filters.
                int total = importService.countMessages(session, source);
                int start = 0;

                // A missing start means offset 0, and a non-numeric one throws
                // NumberFormatException.
                if (!isEmpty(strStart)) {
                    start = Integer.parseInt(strStart);
                }

                int current = start;
                // max has no default: a missing or non-numeric value makes parseInt throw, so a
                // request must always carry it.
                int max = Integer.parseInt(strMax);

                // count, the number of messages matching the filters, becomes the length element;
                // the list call gets exactly the same arguments so that both agree on the filters.
                Number count = messageService.countMessagesForImportSource(session, source, max, start, archived, skipped, duplicate, failed, lost, incomplete);
                List<Message> messages = messageService.listMessagesForImportSource(session, source, max, start, archived, skipped, duplicate, failed, lost, incomplete);

                if (!isEmpty(messages)) {
                    // current is the offset just past this page: with start 20 and a page of 15
                    // messages it becomes 35, which the client can send as the next start.
                    current += messages.size();

                    xml.append("<messages>");

                    for (Message message : messages) {
                        xml.append(messageService.createAjaxMessageElement(message));
                    }

                    xml.append("</messages>");

                    xml.append("<length>");
                    xml.append(count.longValue());
                    xml.append("</length>");
                } else {
                    // An empty page reports length 0 even when count is larger, for example when
                    // start lies past the last match, and current then equals start.
                    xml.append("<messages></messages>");

                    xml.append("<length>");
                    xml.append(0);
                    xml.append("</length>");
                }

                xml.append("<total>");
                xml.append(total);
                xml.append("</total>");
                xml.append("<current>");
                xml.append(current);
                xml.append("</current>");
            }
        }

        xml.append("</data>");

        return xml.toString();
    }

    /*
     * (non-Javadoc)
     * @see com.fenmeto.everymail.journal.web.controller.ajax.AjaxAction#isDOMResponse()
     */
    @Override
    public boolean isDOMResponse() {
        // Returns true, matching the XML document with a single data root that handleAjax builds.
        return true;
    }
}
