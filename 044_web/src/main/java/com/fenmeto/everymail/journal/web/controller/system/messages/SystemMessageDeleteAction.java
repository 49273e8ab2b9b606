/*
 * Marks a system message as deleted. The base class loads the message named by the id request
 * parameter, and this subclass only sets its deleted flag rather than removing it from the store.
 */
package com.fenmeto.everymail.journal.web.controller.system.messages;

import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.SystemMessage;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * Action to delete a particular system message.
 */
public class SystemMessageDeleteAction
	            extends AbstractSystemMessageAction {

	/**
	 * Performs the work behind the action.
	 */
	public ActionForward executeACID(Session session, 
	                                 Admin admin, 
	                                 SystemMessage message,
	                                 ActionMapping mapping, 
	                                 ActionForm form, 
	                                 HttpServletRequest request, 
	                                 HttpServletResponse response) throws Exception {
		
		// The message is null when the id parameter is empty, so this action needs a request that
		// carries an id. The base class's doPostCommit then flushes SystemMessageStatus.
		message.setDeleted(true);
		return mapping.findForward("fenmeto.forward.success");
	}

}
