/*
 * Routes a yes/no answer. A YesNoForm answered yes goes to the journal server setup forward, while
 * a no answer or any other form type goes to the success forward.
 */
package com.fenmeto.everymail.journal.web.controller.setup.system;

import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.form.YesNoForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * Sub-site dispatch.
 */
public class SetupNowAction extends AuthenticatedAction {

  @Override
  public ActionForward executeSecure(Session session, Admin admin,
      ActionMapping mapping, ActionForm form, HttpServletRequest request,
      HttpServletResponse response) throws Throwable {

    if (form instanceof YesNoForm) {
      YesNoForm aForm = (YesNoForm)form;
      // Returning here skips the success forward at the end, so only this branch leads to journal
      // server setup.
      if (aForm.isYes()) {
        // setup journal now
        return mapping.findForward(
            "fenmeto.forward.journal.server.setup");
      }
    }

    return mapping.findForward("fenmeto.forward.success");
  }

}
