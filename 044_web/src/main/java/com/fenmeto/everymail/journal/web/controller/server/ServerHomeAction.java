/*
 * Builds the server overview page. It locates the mail, archive and LDAP server services, lists
 * every server of each kind through the same Hibernate session and puts the three lists in
 * separate request attributes for the success view. Nothing is filtered or modified; each list is
 * whatever that service's listAll returns. The journal list holds the MailServer entities that the
 * add, edit and delete actions manage.
 */
package com.fenmeto.everymail.journal.web.controller.server;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.ArchiveServer;
import com.fenmeto.everymail.journal.web.domain.LdapServer;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.model.ArchiveServerService;
import com.fenmeto.everymail.journal.web.model.LdapServerService;
import com.fenmeto.everymail.journal.web.model.MailServerService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class ServerHomeAction extends AuthenticatedAction {

    public ServerHomeAction() {
        super();
    }

    @Override
    public ActionForward executeSecure(final Session session, final Admin admin, final ActionMapping mapping, final ActionForm form,
        final HttpServletRequest request, final HttpServletResponse response) throws Throwable {

        final MailServerService jservice = ServiceLocator.locate(MailServerService.class);
        final ArchiveServerService aservice = ServiceLocator.locate(ArchiveServerService.class);
        final LdapServerService lservice = ServiceLocator.locate(LdapServerService.class);

        // All three lists are fetched before any attribute is set, so a failing query leaves none
        // of the three attributes set.
        final List<MailServer> journals = jservice.listAll(session);
        final List<ArchiveServer> archives = aservice.listAll(session);
        final List<LdapServer> directories = lservice.listAll(session);

        request.setAttribute("fenmeto.journal.server.list", journals);
        request.setAttribute("fenmeto.archive.server.list", archives);
        request.setAttribute("fenmeto.ldap.server.list", directories);

        return mapping.findForward("fenmeto.forward.success");
    }

}
