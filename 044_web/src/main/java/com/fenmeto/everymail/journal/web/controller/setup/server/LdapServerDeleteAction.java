/*
 * Deletes the LDAP server whose id comes in the "id" request parameter, inside the transaction
 * provided by TransactionAction, then returns the success forward. Without an id nothing is
 * deleted.
 */
package com.fenmeto.everymail.journal.web.controller.setup.server;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.TransactionAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.model.LdapServerService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class LdapServerDeleteAction extends TransactionAction {
	
	@Override
	public ActionForward executeACID(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String strId = request.getParameter("id");
		
		if (!isEmpty(strId)) {
			// A non-numeric id makes parseInt throw NumberFormatException, ending the action
			// before any delete.
			Integer id = Integer.parseInt(strId);
			LdapServerService service = ServiceLocator.locate(LdapServerService.class);
			service.deleteServer(session, id);
		}
		return mapping.findForward("fenmeto.forward.success");
	}

}
