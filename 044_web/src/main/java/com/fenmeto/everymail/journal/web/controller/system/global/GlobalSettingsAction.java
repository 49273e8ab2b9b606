/*
 * Fills the global settings form for display: it loads the stored GlobalSettings through
 * GlobalService, copies its fields into GlobalSettingsForm, adds the log level from
 * ApplicationProperties and the status reporter state, and places the settings object in the
 * request. When the form carries validation errors the copy is skipped, so the values the user
 * typed stay on the form for correction.
 */
package com.fenmeto.everymail.journal.web.controller.system.global;

import com.fenmeto.everymail.journal.config.ApplicationProperties;
import com.fenmeto.everymail.journal.config.ServiceSettings;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.GlobalSettings;
import com.fenmeto.everymail.journal.web.form.GlobalSettingsForm;
import com.fenmeto.everymail.journal.web.model.GlobalService;
import com.fenmeto.everymail.journal.web.reporting.StatusReporter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class GlobalSettingsAction extends AuthenticatedAction {

	@Override
	public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable {
		GlobalService globalService = ServiceLocator.locate(GlobalService.class);
		GlobalSettings settings = globalService.loadGlobalSettings(session);
		// For any other form type only the settings attribute is set below.
		if (form instanceof GlobalSettingsForm) {
			GlobalSettingsForm gForm = (GlobalSettingsForm) form;
			if (!gForm.hasValidationErrors()) {
				gForm.setLdapQuery(settings.getLdapQuery());
				
				gForm.setMessageIdDuplicate(settings.isMessageIdDuplicate());
				gForm.setJournalPurgeDays(settings.getJournalPurgeDays());
				gForm.setTransferPath(settings.getTransferPath());
				gForm.setMrHeader(settings.getMrHeader());
				gForm.setHeaderCheckDays(settings.getHeaderCheckDays());

				//set the checkbox
				gForm.setStatusReportingOn(settings.isStatusReportingOn());
				gForm.setStatusReportWait(settings.getStatusReportWait());
				
				ServiceSettings ss = ApplicationProperties.getInstance().getSettings();
				// A null log level is shown as NORMAL, so the form always holds a LogLevel name.
				gForm.setLogLevel((ss.getLogLevel() == null) ? ServiceSettings.LogLevel.NORMAL.name() : ss.getLogLevel().name());
				
				// Stored as the string "true" or "false", and only on the path without validation
				// errors.
				request.setAttribute("fenmeto.status.report.on", String.valueOf(StatusReporter.getInstance().isRunning()));
			}
		}
		// Set in every case, including when validation failed.
		request.setAttribute("fenmeto.global.settings", settings);
		return mapping.findForward("fenmeto.forward.success");
	}

}
