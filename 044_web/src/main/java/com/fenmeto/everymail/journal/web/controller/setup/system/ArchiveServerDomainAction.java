/*
 * Resolves the success forward for an authenticated admin; it reads nothing from the session, form
 * or request and changes nothing.
 */
package com.fenmeto.everymail.journal.web.controller.setup.system;

import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * Sub-site dispatch.
 */
public class ArchiveServerDomainAction extends AuthenticatedAction {

  @Override
  public ActionForward executeSecure(Session session, Admin admin,
      ActionMapping mapping, ActionForm form, HttpServletRequest request,
      HttpServletResponse response) throws Throwable {

      // Taken on every call, whatever form was posted.
      return mapping.findForward("fenmeto.forward.success");
  }

}
