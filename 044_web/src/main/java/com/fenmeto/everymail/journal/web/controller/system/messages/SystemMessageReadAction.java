package com.fenmeto.everymail.journal.web.controller.system.messages;

import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.SystemMessage;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * Action used to set the system message details that
 * can be used to know when the system message was 
 * read and from which host.
 */
public class SystemMessageReadAction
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
		
		// Records the read flag, the time and the client address. The address is whatever
		// getRemoteAddr reports, and all three are written when the transaction commits.
		message.setRead(true);
		message.setDateRead(new Date());
		message.setReadFromHost(request.getRemoteAddr());
		// The message is also exposed to the view so the page can display it.
		request.setAttribute("fenmeto.message", message);
		
		return mapping.findForward("fenmeto.forward.success");
	}

}
