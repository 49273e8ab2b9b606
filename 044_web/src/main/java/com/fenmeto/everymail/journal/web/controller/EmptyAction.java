/*
 * Forwards straight to "fenmeto.forward.success" after storing the request URI as
 * "fenmeto.destination". It extends the Struts Action directly, so BaseAction's initialisation
 * check, encoding and error handling do not apply.
 */
package com.fenmeto.everymail.journal.web.controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class EmptyAction extends Action
{

   public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
   {
      String destination = request.getRequestURI();
      
      request.setAttribute("fenmeto.destination", destination); 
      
      return mapping.findForward("fenmeto.forward.success"); 
   }
}
