/*
 * Lets an action run without the Hibernate session: the inherited executeSecure closes it and then
 * calls the four-argument executeSecure that subclasses implement. Licence checking is switched
 * off, while the login and role checks still apply.
 */
package com.fenmeto.everymail.journal.web.controller;

import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.model.DBService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public abstract class NoSessionAction extends AuthenticatedAction
{

   @Override
   public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable
   {
      // close the DB session here 
      DBService.closeSession(session); 
      
      return executeSecure(mapping, form, request, response);  
   }
   
   public abstract ActionForward executeSecure(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable;

   protected boolean ignoreLicence()
   {
      return true;
   }
}
