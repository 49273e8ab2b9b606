/*
 * Saves the global settings form: executeACID copies the form fields onto the GlobalSettings
 * loaded through GlobalService and applies a new log level, and the doPostCommit override then
 * starts or stops the StatusReporter to match the status reporting checkbox. The settings entity
 * is changed in place; there is no explicit save call here.
 */
package com.fenmeto.everymail.journal.web.controller.system.global;

import com.fenmeto.everymail.journal.config.ApplicationProperties;
import com.fenmeto.everymail.journal.config.ServiceSettings;
import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.util.Utils;
import com.fenmeto.everymail.journal.web.controller.TransactionAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.GlobalSettings;
import com.fenmeto.everymail.journal.web.form.GlobalSettingsForm;
import com.fenmeto.everymail.journal.web.model.GlobalService;
import com.fenmeto.everymail.journal.web.reporting.StatusReporter;
import com.fenmeto.everymail.journal.web.util.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class GlobalSettingsSaveAction extends TransactionAction {

	@Override
	public ActionForward executeACID(Session session, Admin admin, 
			ActionMapping mapping, ActionForm form, HttpServletRequest request, 
			HttpServletResponse response) throws Exception {
		GlobalService globalService = ServiceLocator.locate(GlobalService.class);
		GlobalSettings settings = globalService.loadGlobalSettings(session);
		
		if (form instanceof GlobalSettingsForm) {
			GlobalSettingsForm gForm = (GlobalSettingsForm) form;
			settings.setLdapQuery(gForm.getLdapQuery());
			
			settings.setMessageIdDuplicate(gForm.isMessageIdDuplicate());
			settings.setJournalPurgeDays(gForm.getJournalPurgeDays());
			// The message purge days take the journal purge days field, so both settings end up
			// equal.
			settings.setMessagePurgeDays(gForm.getJournalPurgeDays());
			settings.setMrHeader(gForm.getMrHeader());
			settings.setHeaderCheckDays(gForm.getHeaderCheckDays());
			
			//check the checkbox on or off
			settings.setStatusReportingOn(gForm.isStatusReportingOn());
			settings.setStatusReportWait(gForm.getStatusReportWait());
			
			// An empty transfer path falls back to WebUtils.getDefaultTransferPath.
			if (isEmpty(gForm.getTransferPath())) {
				settings.setTransferPath(WebUtils.getDefaultTransferPath());
			}
			else {
				settings.setTransferPath(gForm.getTransferPath());
			}
			
			// An empty log level leaves the current level unchanged.
			ServiceSettings ss = ApplicationProperties.getInstance().getSettings();
			if (!isEmpty(gForm.getLogLevel())) {
				try { 
					// valueOf throws for a name that is not a LogLevel constant, for example
					// "DEBUGX"; the outer catch reports it and skips applying the level, while the
					// rest of the save goes on.
					ss.setLogLevel(ServiceSettings.LogLevel.valueOf(gForm.getLogLevel()));
					logger.info("Setting logging level");
					try {
						// A failure while applying the level is caught here, so the parsed value
						// stays set on ss.
						Utils.setGlobalLogLevel(ss);
					} catch (Exception e) {
						ErrorHandler.handleError(e, "Error setting logging level");
					}
				}
				catch(Exception e) {
					//ignore, write a log line
					ErrorHandler.handleError(e, "Error parsing log level");
				}
			}
		}
		
		return mapping.findForward("fenmeto.forward.success");
	}

	@Override
	protected void doPostCommit(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		// The reporter is started only when it is off and stopped only when it is on, so saving
		// the same checkbox state twice changes nothing.
		if (form instanceof GlobalSettingsForm) {
			GlobalSettingsForm gForm = (GlobalSettingsForm) form;
			if (gForm.isStatusReportingOn()) {
				if (!StatusReporter.getInstance().isRunning()) {
					StatusReporter.getInstance().start(session);
				}
			}
			else {
				if (StatusReporter.getInstance().isRunning()) {
					StatusReporter.getInstance().stop();
				}
			}
		}
	}


}
