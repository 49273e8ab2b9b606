/*
 * Marks an action as transactional. Because isTransaction returns true, AuthenticatedAction begins
 * a transaction before executeACID, commits it afterwards and rolls it back if executeACID throws.
 * Subclasses put their database work in executeACID.
 */
package com.fenmeto.everymail.journal.web.controller;

import com.fenmeto.everymail.journal.web.domain.Admin;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public abstract class TransactionAction extends AuthenticatedAction 
{

   public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable
   {
      return executeACID(session, admin, mapping, form, request, response); 
   }
   
   public boolean isTransaction() 
   {
      return true; 
   }

   /**
    * Declared to throw Exception rather than Throwable, which narrows what implementations may
    * throw.
    */
   public abstract ActionForward executeACID(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception;
}
