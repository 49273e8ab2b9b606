/*
 * Abstract base for AJAX actions that wake one synchronizer on demand. A subclass names the
 * synchronizer class, which is looked up in the Synchronizers singleton and woken. The global
 * settings are then loaded through the request session and passed to the subclass's updateStatus
 * before ACK is returned.
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.GlobalSettings;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizer;
import com.fenmeto.everymail.journal.web.model.GlobalService;
import com.fenmeto.everymail.journal.web.model.Synchronizers;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public abstract class WakeSynchronizerAjaxAction extends AuthenticatedAjaxAction {

	public String handleAjax(Session sess, Admin admin, ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Throwable {
		// The wake call comes before the settings are loaded, so updateStatus sees settings read
		// after wake has returned.
		ISynchronizer s = Synchronizers.getInstance().getSynchronizer(getSyncronizerClass());
		s.wake();
		GlobalService gs = ServiceLocator.locate(GlobalService.class);
		GlobalSettings settings = gs.loadGlobalSettings(sess);
		updateStatus(settings);
		return "ACK";
	}

	/**
	 * Subclasses must override this exact spelling, Syncronizer, to supply the class used for the
	 * lookup.
	 */
	public abstract Class<?> getSyncronizerClass();

	public abstract void updateStatus(GlobalSettings settings);

	public boolean isTransaction() {
		return true;
	}
}
