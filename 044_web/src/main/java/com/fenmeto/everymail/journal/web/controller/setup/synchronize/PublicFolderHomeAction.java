/*
 * Prepares the public folder setup page by loading all mail servers into the request. For a
 * PublicFolderForm, it also copies each server's id, public folder path and public active flag
 * into three parallel form arrays, in list order. PublicFolderSaveAction reads these arrays back
 * by index, so position i refers to the same server in all three.
 */
package com.fenmeto.everymail.journal.web.controller.setup.synchronize;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.form.PublicFolderForm;
import com.fenmeto.everymail.journal.web.model.MailServerService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class PublicFolderHomeAction extends AuthenticatedAction {

	@Override
	public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable {
		MailServerService mailServerService = ServiceLocator.locate(MailServerService.class);
		List<MailServer> mailservers = mailServerService.listAll(session);
		request.setAttribute("fenmeto.journal.server.list", mailservers);
		// Other form types skip the prefill but still get the server list.
		if(form instanceof PublicFolderForm) {
			PublicFolderForm publicFolderForm = (PublicFolderForm)form;
	        // An empty server list leaves the form arrays as they were.
	        if(!isEmpty(mailservers)){
	            String[] serverIds = new String[mailservers.size()]; 
	            String[] paths = new String[mailservers.size()];  
	            boolean[] actives = new boolean[mailservers.size()];
	            int count = 0;
	            for(MailServer server: mailservers) {
	            	actives[count] = server.isPublicActive();
	            	serverIds[count] = server.getIdAsString();
	            	// The stored path is copied as is, while the save action stores paths with a
	            	// leading slash added.
	            	paths[count] = server.getExchangePublicPath();
	            	++count;
	            }
	            publicFolderForm.setServerIds(serverIds);
	            publicFolderForm.setPath(paths);
	            publicFolderForm.setActives(actives);
		    }
        }
		return mapping.findForward("fenmeto.forward.success");
	}
}
