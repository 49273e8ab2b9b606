/*
 * Deletes the mail server whose id comes from the "id" request parameter, through
 * MailServerService.deleteServer inside a TransactionAction. The server returned by the service is
 * used only for the log line, and a null result writes no log. A missing or empty id skips
 * deletion, and the success view is returned in every case.
 */
package com.fenmeto.everymail.journal.web.controller.server;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.TransactionAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.model.LogService;
import com.fenmeto.everymail.journal.web.model.MailServerService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class DeleteServerAction extends TransactionAction {

    public DeleteServerAction() {
        super();
    }

    @Override
    public ActionForward executeACID(final Session session, final Admin admin, final ActionMapping mapping,
        final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) throws Exception {

        final String strId = request.getParameter("id");
        if (!isEmpty(strId)) {
            // A non-numeric id makes parseInt throw NumberFormatException before the service is
            // reached.
            final Integer id = Integer.parseInt(strId);
            final MailServerService jService = ServiceLocator.locate(MailServerService.class);
            final MailServer server = jService.deleteServer(session, id);
            if (server != null) {
                LogService.writeInfo(new StringBuilder("Server [").append(server.getName()).append("] deleted").toString());
            }
        }

        return mapping.findForward("fenmeto.forward.success");
    }
}
