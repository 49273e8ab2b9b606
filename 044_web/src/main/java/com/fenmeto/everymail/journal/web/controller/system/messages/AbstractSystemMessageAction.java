package com.fenmeto.everymail.journal.web.controller.system.messages;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.bean.status.SystemMessageStatus;
import com.fenmeto.everymail.journal.web.controller.TransactionAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.SystemMessage;
import com.fenmeto.everymail.journal.web.model.SystemMessageService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * Base class for the application system message actions. This
 * is a convenience class that loads the system message that is
 * being worked with from the <code>id</code> request parameter.
 * The message is <code>null</code> when no id is given.
 */
public abstract class AbstractSystemMessageAction
					extends TransactionAction {

	/**
	 * Forwards the call to the method that can handle a system message
	 * instance rather than it's id.
	 */
	public ActionForward executeACID(Session session, 
	                                 Admin admin, 
	                                 ActionMapping mapping,
    	                             ActionForm form, 
    	                             HttpServletRequest request, 
    	                             HttpServletResponse response) throws Exception{
		
		// The id stays a string here. Any parsing is left to SystemMessageService.load.
		String strId = request.getParameter("id");
		SystemMessage message = null;
	    
		// An absent or empty id skips the service lookup entirely.
		if(!isEmpty(strId)) {
			SystemMessageService service = ServiceLocator.locate(SystemMessageService.class);
			message = service.load(strId, session);
		}
		
		// Passes the loaded message to the overload. Subclasses implement that overload and only
		// need this method to do the lookup for them.
		return executeACID(session, admin, message, mapping, form, request, response);
	}
	
	/**
	 * Convenience method for sub-classing.
	 */
	public abstract ActionForward executeACID(Session session, 
	                                          Admin admin, 
	                                          SystemMessage message,
                                              ActionMapping mapping,
				                              ActionForm form, 
				                              HttpServletRequest request, 
				                              HttpServletResponse response) throws Exception;

	/**
    * Performs after the actual {@link #execute(org.hibernate.Session, ActionMapping, ActionForm, HttpServletRequest, HttpServletResponse)} method
    * has been executed to avoid having to implement the commit code on each class.
    *  
    * @param session is the current persistence {@link Session} used in the action.
    * @param mapping is the {@link ActionMapping} received by the original {@link #execute(org.hibernate.Session, ActionMapping, ActionForm, HttpServletRequest, HttpServletResponse)} method.
    * @param form is the {@link ActionForm} received by the original {@link #execute(org.hibernate.Session, ActionMapping, ActionForm, HttpServletRequest, HttpServletResponse)} method.
    * @param request is the {@link HttpServletRequest} received by the original {@link #execute(org.hibernate.Session, ActionMapping, ActionForm, HttpServletRequest, HttpServletResponse)} method.
    * @param response is the {@link HttpServletResponse} received by the original {@link #execute(org.hibernate.Session, ActionMapping, ActionForm, HttpServletRequest, HttpServletResponse)} method.
    * @throws Exception
    */
	protected void doPostCommit(Session session, 
                                   Admin admin,
                                   ActionMapping mapping, 
                                   ActionForm form, 
                                   HttpServletRequest request,
                                   HttpServletResponse response) throws Exception {
		
		// Keeps the post-commit work of TransactionAction. It runs before the status cache is
		// flushed.
		super.doPostCommit(session, admin, mapping, form, request, response);

		// Clears the cached system message status after every committed message action, so the
		// next lookup sees the committed read or delete state.
		SystemMessageStatus.getInstance().flush();
	}

}
