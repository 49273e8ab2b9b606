/*
 * Applies adapter names submitted from the system edit page to existing protocol records inside a
 * TransactionAction transaction. For each of the store, transfer and LDAP kinds, an id array and
 * an adapter array are read from the request and matched by position. Each id is loaded through
 * its service and, if found, is given the trimmed adapter value. No record is created or deleted,
 * and the three kinds are handled independently.
 */
package com.fenmeto.everymail.journal.web.controller.system;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.TransactionAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.LdapProtocol;
import com.fenmeto.everymail.journal.web.domain.StoreProtocol;
import com.fenmeto.everymail.journal.web.domain.TransferProtocol;
import com.fenmeto.everymail.journal.web.model.ArchiveServerService;
import com.fenmeto.everymail.journal.web.model.LdapServerService;
import com.fenmeto.everymail.journal.web.model.MailServerService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class SystemEditSaveAction extends TransactionAction{

	public SystemEditSaveAction(){
		super();
	}
	
	public ActionForward executeACID(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		MailServerService journalServerService = ServiceLocator.locate(MailServerService.class);
		ArchiveServerService archiveServerService = ServiceLocator.locate(ArchiveServerService.class);
		LdapServerService ldapServerService = ServiceLocator.locate(LdapServerService.class);
		// Parameters arrive as parallel arrays: storeId[i] pairs with storeAdapter[i], and the
		// transfer and LDAP pairs work the same way.
		String[] storeIds = request.getParameterValues("storeId");
		String[] storeAdapters = request.getParameterValues("storeAdapter");
		String[] transferIds = request.getParameterValues("transferId");
		String[] transferAdapters = request.getParameterValues("transferAdapter");
		String[] ldapIds = request.getParameterValues("ldapId");
		String[] ldapAdapters = request.getParameterValues("ldapAdapter");
		StoreProtocol protocol = null;
		TransferProtocol transferProtocol = null;
		LdapProtocol ldapProtocol = null;

		// When isEmpty reports the id array empty, the loop is skipped. For example, ids ["a","b"]
		// with adapters [" x ","y"] give protocol a the adapter "x" and protocol b the adapter
		// "y".
		if(isEmpty(storeIds) == false){
			for(int i = 0; i < storeIds.length; i++){
				protocol = journalServerService.loadProtocol(session, storeIds[i]);
				// An id that loads no protocol is skipped, and the remaining ids in the array are
				// still applied.
				if(protocol != null){
					protocol.setAdapter(storeAdapters[i].trim());
				}
			}
		}
		// Transfer protocols use the same position pairing against transferAdapter, with unknown
		// ids skipped.
		if(isEmpty(transferIds) == false){
			for(int i = 0; i < transferIds.length; i++){
				transferProtocol = archiveServerService.loadProtocol(session, transferIds[i]);
				if(transferProtocol != null){
					transferProtocol.setAdapter(transferAdapters[i].trim());
				}
			}
		}
		
		// LDAP protocols follow the same pattern with ldapAdapter.
		if(isEmpty(ldapIds) == false){
			for(int i = 0; i < ldapIds.length; i++){
				ldapProtocol = ldapServerService.loadProtocol(session, ldapIds[i]);
				// The protocol object loaded within the session is changed in place. No separate
				// save call is made in this method.
				if(ldapProtocol != null){
					ldapProtocol.setAdapter(ldapAdapters[i].trim());
				}
			}
		}
		
		return mapping.findForward("fenmeto.forward.success");
	}
}
