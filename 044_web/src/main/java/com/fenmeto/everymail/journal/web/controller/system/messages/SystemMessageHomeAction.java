/*
 * Builds the system messages page. It picks a message list and a count from SystemMessageService
 * based on the all request parameter, and puts both into request attributes for the view. When the
 * form is a SystemMessagesForm, it also fills in the checking, email and mark-as-read flags. The
 * enable flag comes from ApplicationProperties and the other two from the GlobalSettings loaded
 * through GlobalService. SystemMessageSaveAction writes the same three values back.
 */
package com.fenmeto.everymail.journal.web.controller.system.messages;

import com.fenmeto.everymail.journal.config.ApplicationProperties;
import com.fenmeto.everymail.journal.config.ServiceSettings;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.GlobalSettings;
import com.fenmeto.everymail.journal.web.domain.SystemMessage;
import com.fenmeto.everymail.journal.web.form.SystemMessagesForm;
import com.fenmeto.everymail.journal.web.model.GlobalService;
import com.fenmeto.everymail.journal.web.model.SystemMessageService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * Performs the base in site navigation for the system
 * messages capability. The basic navigation action is 
 * to provide the current user with the list of system
 * messages and a message count. Which messages are
 * listed depends on whether the incoming request
 * provides the <code>all</code> flag.
 */
public class SystemMessageHomeAction extends AuthenticatedAction{

	public ActionForward executeSecure(Session session, 
                                       Admin admin,
                                       ActionMapping mapping, 
                                       ActionForm form,                                   
                                       HttpServletRequest request,
                                       HttpServletResponse response) throws Throwable {
		
		SystemMessageService service = ServiceLocator.locate(SystemMessageService.class);
		String strAll = request.getParameter("all");
		List<SystemMessage> messages = null;
		int count = 0;
		
		// Any non-empty value of all, even "false", takes this branch. It lists messages by a
		// false deleted flag and takes the count from countUnread. Without the flag, the list
		// comes from listAll with two false arguments and the count from countAll.
		if(!isEmpty(strAll)) {
			messages = service.listAllByDeleted(session, false);
			count = service.countUnread(session);
		}else {
			messages = service.listAll(session, false, false);
			count = service.countAll(session);
		}
		
		// Settings are loaded only when the mapping supplies a SystemMessagesForm. Otherwise the
		// form is left untouched and only the request attributes below are set.
		if(form instanceof SystemMessagesForm) {
			SystemMessagesForm sForm = (SystemMessagesForm)form;
			
			ServiceSettings settings = ApplicationProperties.getInstance().getSettings();
			GlobalService globalService = ServiceLocator.locate(GlobalService.class);
			GlobalSettings gsettings = globalService.loadGlobalSettings(session);
		
			sForm.setCheckEnabled(settings.isSystemMessageEnabled());
			sForm.setEmailMessages(gsettings.isEmailSystemMessages());
			sForm.setMarkAsRead(gsettings.isMarkSystemMessageAsRead());
		}
		
		// Both attributes are set on every path, and the int count is autoboxed to an Integer for
		// the view.
		request.setAttribute("fenmeto.message.list", messages);
		request.setAttribute("fenmeto.message.count", count);
		
		return mapping.findForward("fenmeto.forward.success");
	}

}
