/*
 * Gates secured actions behind a licence check, a logged-in admin taken from the HTTP session, and
 * a role check against the groups mapped to the action path, and then calls the subclass's
 * executeSecure. When isTransaction is true and a Hibernate session is present, the call runs
 * inside a transaction. That transaction is committed before doPostCommit and rolled back if
 * anything is thrown. Subclasses steer the flow by overriding ignoreLicence, ignoreAuth,
 * isTransaction, getAuthFailedForward and doPostCommit.
 */
package com.fenmeto.everymail.journal.web.controller;

import com.fenmeto.everymail.journal.web.bean.status.HotfixStatus;
import com.fenmeto.everymail.journal.web.bean.status.MaintenanceModeStatus;
import com.fenmeto.everymail.journal.web.bean.status.SystemMessageStatus;
import com.fenmeto.everymail.journal.web.config.LicenceCache;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.struts.security.StrutsSecurity;
import com.fenmeto.struts.security.StrutsSecurityManager;
import com.fenmeto.util.EmptyUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;
import org.hibernate.Transaction;

public abstract class AuthenticatedAction extends BaseAction
{
   public ActionForward execute(Session session, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable 
   {
      ActionForward forward = null; 
      
      
      // The request passes when the licence is ignored, valid or in evaluation. Any other state
      // sends it to the "fenmeto.forward.eval" forward without looking at the admin.
      if (ignoreLicence() || LicenceCache.getInstance().isLicenced() || LicenceCache.getInstance().isEval())
      {
         // check for logged in admin 
         Admin admin = (Admin)request.getSession().getAttribute("fenmeto.admin"); 
         
         Transaction tx = null;
         
         try 
         { 
            if ((admin != null) || ignoreAuth())
            {
               // A denied action returns before any transaction starts or any status attribute is
               // set.
               if (!(isActionAllowed(admin, mapping)))
               {
                  logger.warn(new StringBuilder().append("Action [").append(mapping.getPath()).append("] denied").toString()); 
                  
                  return mapping.findForward("fenmeto.forward.denied"); 
               }
               
               // The session comes from a request attribute and can be null, in which case the
               // action runs without a transaction.
               if (isTransaction() && (session != null))
               {
                  tx = session.beginTransaction(); 
               }
               
               forward = executeSecure(session, admin, mapping, form, request, response); 
               
               if (isTransaction() && (session != null)) 
               {
                  // The commit comes before doPostCommit, so a failure in doPostCommit cannot roll
                  // back what executeSecure wrote.
                  tx.commit(); 
               }
               
               doPostCommit(session, admin, mapping, form, request, response); 
               
               // These status flags are set only on this success path, for the view to read.
               request.setAttribute("fenmeto.maintenance.active", MaintenanceModeStatus.getInstance().isMaintenanceModeActive()); 
               request.setAttribute("fenmeto.hotfix.error", HotfixStatus.getInstance().isHotfixError()); 
               request.setAttribute("fenmeto.unread.system.messages", SystemMessageStatus.getInstance().isUnreadMessages()); 

               return forward; 
            } 
            else 
            {
               return getAuthFailedForward(session, mapping, form, request, response); 
            }
         }
         catch (Throwable e) 
         {
            if (isTransaction() && tx != null) 
            {
               // The isActive check skips the rollback when the failure came after the commit.
               if (tx.isActive()) 
               {
                  tx.rollback(); 
               }
            }
            
            // Exceptions are rethrown as they are and other throwables are wrapped. BaseAction
            // then turns either into the error forward.
            if (e instanceof Exception) 
            {
               throw (Exception)e; 
            }
            else 
            {
               throw new Exception(e); 
            }
         }
      }
      else 
      {
         
         forward = mapping.findForward("fenmeto.forward.eval"); 
         
         return forward; 
      }
      
   }

   /**
    * check user has the appropriate role to execute the mapped action 
    * 
    * @param user
    * @param mapping
    * @return
    * @throws SecurityException
    */
   private boolean isActionAllowed(Admin user, ActionMapping mapping) throws com.fenmeto.struts.security.error.SecurityException
   {
      boolean authorized = false;
      
      // The groups come from the security manager, keyed by the action path. An empty result
      // leaves the action open to any logged-in admin or, when ignoreAuth is true, to anyone.
      String[] actionModes = StrutsSecurityManager.getInstance().getGroupsForAction(mapping.getPath()); 

      if (EmptyUtil.isEmpty(actionModes))
      {
         // no roles specified : open to everybody 
         authorized = true;
      }
      else 
      {
         // check the users role against allowed roles for the action 
         authorized = StrutsSecurity.isAuthorized(user.getRoleId(), actionModes);
      }

      return authorized;
   }

   /**
    * Hook run after the commit with the same arguments; it does nothing by default.
    */
   protected void doPostCommit(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
   {
      
   }
   
   public abstract ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable; 
   
   public boolean isTransaction() 
   {
      return false; 
   }
   
   public ActionForward getAuthFailedForward(Session session, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
   {
      // Default target when no admin is logged in and ignoreAuth is false.
      return mapping.findForward("fenmeto.forward.home");
   }
   
   protected boolean ignoreAuth() 
   {
      return false; 
   }
   
   protected boolean ignoreLicence() 
   {
      return false; 
   }
}
