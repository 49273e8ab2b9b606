/*
 * Deletes the mail server whose id comes in the "id" request parameter, inside the transaction of
 * TransactionAction, writes a warning to the application log naming the deleted server, and
 * returns the success forward. Without an id nothing happens.
 */
package com.fenmeto.everymail.journal.web.controller.setup.server;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.TransactionAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.model.LogService;
import com.fenmeto.everymail.journal.web.model.MailServerService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class MailServerDeleteAction extends TransactionAction {

	@Override
	public ActionForward executeACID(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String strId = request.getParameter("id");
		
		if (!isEmpty(strId)) {
			// A non-numeric id makes parseInt throw NumberFormatException before any delete.
			Integer id = Integer.parseInt(strId);
			MailServerService jService = ServiceLocator.locate(MailServerService.class);
			
			// deleteServer hands back the removed server; a null result skips the log entry. For a
			// server named "Main" the log reads "Mail Server [Main] deleted".
			MailServer server = jService.deleteServer(session, id);
			if (server!=null) {
				LogService.writeWarning("Mail Server [" + server.getName() + "] deleted");
			}
		}
		return mapping.findForward("fenmeto.forward.success");
	}

}
