/*
 * Saves the public folder path and public active flag that a PublicFolderForm posts for each mail
 * server. Index i of serverIds, paths and actives describes one server, which is loaded and
 * updated inside the transaction.
 */
package com.fenmeto.everymail.journal.web.controller.setup.synchronize;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.TransactionAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.form.PublicFolderForm;
import com.fenmeto.everymail.journal.web.model.MailServerService;
import com.fenmeto.everymail.journal.web.util.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class PublicFolderSaveAction extends TransactionAction {

	@Override
	public ActionForward executeACID(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
	    // A form of another type, or one with no server ids, returns success without changing
	    // anything.
	    if(form instanceof PublicFolderForm) {
	        PublicFolderForm publicFolderForm = (PublicFolderForm)form;
            String[] serverIds = publicFolderForm.getServerIds();
            String[] paths = publicFolderForm.getPath();
            boolean[] actives = publicFolderForm.getActives();
  	        if(!isEmpty(serverIds)){
	            MailServerService mailServerService = ServiceLocator.locate(MailServerService.class);
	            MailServer server = null;
	            for(int i = 0; i < serverIds.length; i++) {
	            	// paths and actives need at least as many entries as serverIds, and a
	            	// non-numeric id makes parseInt throw and aborts the request.
	            	server = mailServerService.load(session, Integer.valueOf(Integer.parseInt(serverIds[i])));
	            	// The cleaned path gets one slash in front, e.g. a cleaned value Archive is
	            	// stored as /Archive.
	            	server.setExchangePublicPath("/" + WebUtils.cleanFolderPath(paths[i]));
                	server.setPublicActive(actives[i]);
	            }
            }
        }
        return mapping.findForward("fenmeto.forward.success");
	}
}
