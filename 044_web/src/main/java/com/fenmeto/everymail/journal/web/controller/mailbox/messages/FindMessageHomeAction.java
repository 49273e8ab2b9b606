/*
 * Shows the message search page for an authenticated admin: executeSecure reads no parameters,
 * sets no request attributes and only forwards to the success mapping, so everything shown comes
 * from the view.
 */
package com.fenmeto.everymail.journal.web.controller.mailbox.messages;

import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class FindMessageHomeAction extends AuthenticatedAction {

  public FindMessageHomeAction() {
    super();
  }

  @Override
  public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping,
      ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable {
    return mapping.findForward("fenmeto.forward.success");
  }
}
