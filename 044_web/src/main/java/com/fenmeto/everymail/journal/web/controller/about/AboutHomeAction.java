/*
 * Builds the about-page data for a logged-in admin and hands it to the view. The AboutService
 * found through ServiceLocator produces an AboutBean from the Hibernate session. The bean is
 * stored as a request attribute, and the action then returns the success forward.
 */
package com.fenmeto.everymail.journal.web.controller.about;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.bean.AboutBean;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.model.AboutService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class AboutHomeAction
    extends AuthenticatedAction {

  public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping,
      ActionForm form, HttpServletRequest request, HttpServletResponse response)
    throws Throwable {

    AboutService aboutService = ServiceLocator.locate(AboutService.class);
    AboutBean about = aboutService.getAboutBean(session);

    // The attribute key is the only link between this action and whatever renders the success
    // forward.
    request.setAttribute("fenmeto.about.bean", about);

    return mapping.findForward("fenmeto.forward.success");
  }
}
