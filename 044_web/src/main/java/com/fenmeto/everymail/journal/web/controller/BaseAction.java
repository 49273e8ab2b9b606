/*
 * Serves as the Struts entry point for the application's actions. execute returns the boot forward
 * until the system is initialised, sets UTF-8 encoding, takes the Hibernate session from the
 * request attribute "fenmeto.hibernate.session" and hands it to the abstract session-taking
 * execute. Any throwable from that call is reported to ErrorHandler and turned into the error
 * forward, and the chosen path is stored for the view. The remaining methods are conversion and
 * lookup helpers for subclasses.
 */
package com.fenmeto.everymail.journal.web.controller;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.web.init.SystemInitialiser;
import com.fenmeto.util.EmptyUtil;

import java.io.Serializable;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public abstract class BaseAction extends Action
{
   /**
    * Replaced in the constructor with a logger named after the concrete subclass, so messages are
    * logged under the action's own class.
    */
   protected Logger logger = Logger.getLogger(BaseAction.class);

   public BaseAction()
   {
      logger = Logger.getLogger(this.getClass()); 
   }
   
   public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) 
   {
      // Overriding ignoreSystemInit to return true lets an action run while the system is not yet
      // initialised.
      if (!(SystemInitialiser.getInstance().isInitialised()) && !(ignoreSystemInit()))
      {
         return mapping.findForward("fenmeto.forward.boot"); 
      }
      
      ActionForward forward = null; 
      
      Session session = (Session) request.getAttribute("fenmeto.hibernate.session"); 
      
      try 
      {

         // An override of getResponseEncoding that returns null leaves both encodings untouched.
         // Setting the request encoding only affects parameters that have not yet been read.
         if (getResponseEncoding() != null) 
         {
            response.setCharacterEncoding(getResponseEncoding()); 
            request.setCharacterEncoding(getResponseEncoding()); 
         }
         
         forward = execute(session, mapping, form, request, response);
      }
      catch (Throwable e)
      {
         // Nothing reaches the container. The throwable is kept as "fenmeto.error" for the error
         // view.
         ErrorHandler.handleError(e, ""); 
         
         request.setAttribute("fenmeto.error", e); 
         
         forward = getErrorForward(mapping); 
      }

      // A null forward, for example a name missing from the mapping, leaves "fenmeto.forward"
      // unset.
      if (forward != null)
      {
         request.setAttribute("fenmeto.forward", forward.getPath()); 
      }
      
      return forward; 
   }
   
   public abstract ActionForward execute(Session session, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable;

   public boolean isEmpty(Serializable object)
   {
      if (object == null)
      {
         return true; 
      }
      else 
      {
         return false; 
      }
   }
   
   public boolean isEmpty(String string)
   {
      return EmptyUtil.isEmpty(string);
   }
   
   public boolean isEmpty(Object[] array)
   {
      return EmptyUtil.isEmpty(array); 
   }
   
   public boolean isEmpty(Collection<?> collection)
   {
      return EmptyUtil.isEmpty(collection); 
   }
   
   /**
    * get the referal url for the request, which is the url the request came from
    * 
    * @param request
    * @return
    */
   public String getReferalUrl(HttpServletRequest request)
   {
      return request.getHeader("Referer"); 
   }
   
   /**
    * Text that does not parse gives 0, including null and out-of-range values. For example,
    * "3000000000" exceeds the int maximum and yields 0, so a result of 0 cannot be told apart from
    * a parse failure.
    */
   public int stringToInt(String string)
   {
      try 
      {
         return Integer.parseInt(string); 
      }
      catch (NumberFormatException e) 
      {
         return 0; 
      }
   }
   
   /**
    * Behaves like stringToInt for long values, so "12a" yields 0.
    */
   public long stringToLong(String string)
   {
      try 
      {
         return Long.parseLong(string);   
      }
      catch (NumberFormatException e) 
      {
         return 0; 
      }
   }

   public float stringToFloat(String string)
   {
      try 
      {
         return Float.parseFloat(string);   
      }
      catch (NumberFormatException e)
      {
         return 0; 
      }
   }
   
   public String longToString(long i) 
   {
      return String.valueOf(i); 
   }

   public String intToString(int i) 
   {
      return String.valueOf(i); 
   }

   public String floatToString(float i) 
   {
      return String.valueOf(i); 
   }
   
   /**
    * Subclasses can override this to route failures elsewhere; if the mapping has no
    * "fenmeto.forward.error" entry, the result is null.
    */
   public ActionForward getErrorForward(ActionMapping mapping) 
   {
      return mapping.findForward("fenmeto.forward.error"); 
   }
   
   public String getResponseEncoding()
   {
      return "UTF-8"; 
   }
   
   /**
    * do we record history for this action 
    * @return
    */
   public boolean recordHistory()
   {
      return true; 
   }
   
   /**
    * does this action execute a search 
    * 
    * @return
    */
   public boolean isSearchTransaction() 
   {
      return false; 
   }
   
   /**
    * get a parameter which may have been set in the request as an attribute or a session 
    * 
    * @param key
    * @param request
    * @return
    */
   public Object getParameterSafe(String key, HttpServletRequest request)
   {
      // The lookup order is request parameter, then request attribute, then HTTP session
      // attribute. The first non-null value wins, so a parameter hides an attribute with the same
      // key.
      Object val = request.getParameter(key);
      
      if (val == null) 
      {
         val = request.getAttribute(key); 
      }
      
      if (val == null) 
      {
         // getSession() without arguments creates an HTTP session when the request has none.
         val = request.getSession().getAttribute(key); 
      }
      
      return val; 
   }
   
   public boolean ignoreSystemInit() 
   {
      return false; 
   }
}
