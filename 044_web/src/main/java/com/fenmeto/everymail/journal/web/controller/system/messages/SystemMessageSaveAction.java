/*
 * Applies the system messages settings submitted from the form that SystemMessageHomeAction fills.
 * The enable flag is written to the ServiceSettings from ApplicationProperties and saved at once,
 * and SystemMessageSynchronizer is started or stopped to match it. The mark-as-read and email
 * flags are set on the GlobalSettings loaded in this transaction's Hibernate session.
 */
package com.fenmeto.everymail.journal.web.controller.system.messages;

import com.fenmeto.everymail.journal.config.ApplicationProperties;
import com.fenmeto.everymail.journal.config.ServiceSettings;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.TransactionAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.GlobalSettings;
import com.fenmeto.everymail.journal.web.form.SystemMessagesForm;
import com.fenmeto.everymail.journal.web.model.GlobalService;
import com.fenmeto.everymail.journal.web.synchronize.SystemMessageSynchronizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * The action that handles the saving of the system
 * messages configuration. This is an ACID action.
 */
public class SystemMessageSaveAction
	            extends TransactionAction {

	/**
	 * The work that will actually change the setting and
	 * save the configuration.
	 */
	public ActionForward executeACID(Session session, 
	                                 Admin admin, 
	                                 ActionMapping mapping, 
	                                 ActionForm form, 
	                                 HttpServletRequest request, 
	                                 HttpServletResponse response) throws Exception {
		
		if(form instanceof SystemMessagesForm) {
			SystemMessagesForm sForm = (SystemMessagesForm)form;
			
			ServiceSettings settings = ApplicationProperties.getInstance().getSettings();
			
			// In both branches the properties save is called before the synchronizer is started or
			// stopped.
			if(sForm.isCheckEnabled()) {
				settings.setSystemMessageEnabled(true);
				ApplicationProperties.getInstance().save(settings);
				
				// The isRunning guard means saving with checking enabled while the synchronizer
				// already runs makes no second start call. start receives the current session.
				if(!SystemMessageSynchronizer.getInstance().isRunning()) SystemMessageSynchronizer.getInstance().start(session);
			}else {
				settings.setSystemMessageEnabled(false);
				ApplicationProperties.getInstance().save(settings);
				
				// Likewise, stop is called only when the synchronizer reports it is running, so a
				// second disable makes no stop call.
				if(SystemMessageSynchronizer.getInstance().isRunning()) SystemMessageSynchronizer.getInstance().stop();
			}
			
			GlobalService globalService = ServiceLocator.locate(GlobalService.class);
			GlobalSettings gsettings = globalService.loadGlobalSettings(session);
			
			// These setters change the loaded GlobalSettings without an explicit save, leaving
			// them to the surrounding session. The enable flag, by contrast, goes to
			// ApplicationProperties.
			gsettings.setMarkSystemMessageAsRead(sForm.isMarkAsRead());
			gsettings.setEmailSystemMessages(sForm.isEmailMessages());
		}
		
		// Success is returned even when the form is not a SystemMessagesForm, in which case
		// nothing is changed.
		return mapping.findForward("fenmeto.forward.success");
	}

}
