/*
 * Saves a mail server from a ServerForm inside TransactionAction's executeACID. A non-empty form
 * id means an edit: the server is loaded by that id and updated through MailServerService, or the
 * missing server is only logged. An empty id means a new server is created through addNewServer.
 * Each outcome is logged, the form is reset and the success view is returned, including when the
 * id matches no server.
 */
package com.fenmeto.everymail.journal.web.controller.server;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.TransactionAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.form.ServerForm;
import com.fenmeto.everymail.journal.web.model.LogService;
import com.fenmeto.everymail.journal.web.model.MailServerService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class AddServerSaveAction extends TransactionAction {

    public AddServerSaveAction() {
        super();
    }

    @Override
    public ActionForward executeACID(final Session session, final Admin admin, final ActionMapping mapping,
        final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) throws Exception {

        if (form instanceof ServerForm) {
            final ServerForm sForm = (ServerForm) form;
            final MailServerService jService = ServiceLocator.locate(MailServerService.class);
            MailServer server = null;
            if (!isEmpty(sForm.getId())) {
                // The id must be a decimal integer string; anything else makes parseInt throw
                // NumberFormatException, which leaves this method.
                final Integer id = Integer.parseInt(sForm.getId());
                server = (MailServer) session.get(MailServer.class, id);
                if (server == null) {
                    LogService.writeInfo(new StringBuilder("Server [").append(id)
                        .append("] not found, nothing updated").toString());
                } else {
                    jService.saveServer(session, server, sForm);
                    LogService.writeInfo(new StringBuilder("Server [").append(server.getHost())
                        .append("] updated successfully").toString());
                }
            } else {
                server = jService.addNewServer(session, sForm);
                LogService.writeInfo(new StringBuilder("Server [").append(server.getHost())
                    .append("] created successfully").toString());
            }
            // The form is reset only after its values have been used by the save or add call
            // above.
            form.reset(mapping, request);
        }

        return mapping.findForward("fenmeto.forward.success");
    }
}
