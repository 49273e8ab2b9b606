/*
 * Points the inherited wake action at the mail synchronizer class and records that synchronizer's
 * status in the global settings.
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.web.domain.GlobalSettings;
import com.fenmeto.everymail.journal.web.model.Synchronizers;
import com.fenmeto.everymail.journal.web.synchronize.MailSynchronizer;

public class MailSynchronizerWakeAjaxAction extends WakeSynchronizerAjaxAction
{
	@Override 
	public Class<?> getSyncronizerClass() {
		return MailSynchronizer.class;
	}


	@Override 
	public void updateStatus(GlobalSettings settings) {
		// The status comes from the shared Synchronizers registry, looked up by the same class the
		// wake action uses.
		settings.setMailSyncStatus(Synchronizers.getInstance().getSynchronizerStatus(getSyncronizerClass()));
	}
}
