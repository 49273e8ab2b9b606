/*
 * Starts the synchronizer a subclass names through SynchronizerService, then loads the global
 * settings and passes them to the subclass's updateStatus, all inside a transactional action. The
 * class must implement ISynchronizer, unlike the pause and status base classes, which accept any
 * class.
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.GlobalSettings;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizer;
import com.fenmeto.everymail.journal.web.model.GlobalService;
import com.fenmeto.everymail.journal.web.model.SynchronizerService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public abstract class StartSynchronizerAjaxAction extends AuthenticatedAjaxAction {
	public StartSynchronizerAjaxAction() {
	}

	public String handleAjax(Session session,Admin currentUser,ActionMapping mapping,ActionForm formx,HttpServletRequest request,HttpServletResponse response) throws Throwable {
		SynchronizerService service = ServiceLocator.locate(SynchronizerService.class);
		// The start uses the request's session, so it shares the transaction with the settings
		// loaded next.
		service.startSynchronizer(session,getSyncronizerClass());
		GlobalService aService = ServiceLocator.locate(GlobalService.class);
		GlobalSettings settings = aService.loadGlobalSettings(session);
		updateStatus(settings);
		return "ACK";
	}

	public boolean isTransaction() {
		return true;
	}

	/**
	 * Subclasses name the synchronizer to start.
	 */
	public abstract Class<? extends ISynchronizer> getSyncronizerClass();
	/**
	 * Called after the start, so the status it records reflects that start.
	 */
	public abstract void updateStatus(GlobalSettings settings);
}
