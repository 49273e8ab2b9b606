/*
 * Ties the inherited pause action to the mail synchronizer: it names that synchronizer's class and
 * writes its current status into the mail field of the settings.
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.web.domain.GlobalSettings;
import com.fenmeto.everymail.journal.web.model.Synchronizers;
import com.fenmeto.everymail.journal.web.synchronize.MailSynchronizer;

public class MailSynchronizerPauseAjaxAction extends PauseSynchronizerAjaxAction {

	@Override
	public Class<?> getSyncronizerClass()
	{
		return MailSynchronizer.class;
	}
	
	@Override
	public void updateStatus(GlobalSettings settings)
	{
		// The status is looked up by getSyncronizerClass, the same class this action acts on.
		settings.setMailSyncStatus(Synchronizers.getInstance().getSynchronizerStatus(getSyncronizerClass()));
	}

}
