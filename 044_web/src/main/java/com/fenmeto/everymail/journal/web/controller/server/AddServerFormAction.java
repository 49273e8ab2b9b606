/*
 * Only forwards to the success view for the add-server page, without reading or preparing any form
 * or request data.
 */
package com.fenmeto.everymail.journal.web.controller.server;

import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class AddServerFormAction extends AuthenticatedAction {

    public AddServerFormAction() {
    	super();
    }

    @Override
    public ActionForward executeSecure(final Session session, final Admin admin, final ActionMapping mapping, final ActionForm form,
        final HttpServletRequest request, final HttpServletResponse response) throws Throwable {

        return mapping.findForward("fenmeto.forward.success");
    }
}
