/*
 * Prepares the edit-server page by loading the mail server named by the "id" request parameter
 * from the Hibernate session. Its host, name, port, protocol id and own id are copied into the
 * ServerForm, and the entity is also put in the request. The form id set here is what makes
 * AddServerSaveAction treat the later submit as an update rather than a create. An empty id or an
 * unknown server leaves the form untouched but still forwards to success.
 */
package com.fenmeto.everymail.journal.web.controller.server;

import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.form.ServerForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class EditServerFormAction extends AuthenticatedAction {

    public EditServerFormAction() {
        super();
    }

    @Override
    public ActionForward executeSecure(final Session session, final Admin admin, final ActionMapping mapping, final ActionForm form,
        final HttpServletRequest request, final HttpServletResponse response) throws Throwable {

        final String strId = request.getParameter("id");
        if (!isEmpty(strId)) {
            final Integer id = Integer.parseInt(strId);
            final MailServer server = (MailServer) session.get(MailServer.class, id);
            if (server != null) {
                if (form instanceof ServerForm) {
                    final ServerForm sForm = (ServerForm) form;
                    sForm.setHost(server.getHost());
                    sForm.setName(server.getName());
                    sForm.setPort(server.getPort());
                    // The protocol is copied as its id string, since the form keeps ids as
                    // strings, like the server id below.
                    sForm.setProtocol(server.getProtocol().getIdAsString());
                    sForm.setId(server.getIdAsString());
                }
                request.setAttribute("fenmeto.journal.server", server);
            }
        }

        return mapping.findForward("fenmeto.forward.success");
    }
}
