/*
 * Ties the inherited wake action to the journal synchronizer: it names that synchronizer's class
 * and writes its current status into the journal field of the settings.
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.web.domain.GlobalSettings;
import com.fenmeto.everymail.journal.web.model.Synchronizers;
import com.fenmeto.everymail.journal.web.synchronize.JournalSynchronizer;

public class JournalSynchronizerWakeAjaxAction extends WakeSynchronizerAjaxAction {

	@Override
	public Class<?> getSyncronizerClass()
	{
		return JournalSynchronizer.class;
	}

	@Override
	public void updateStatus(GlobalSettings settings)
	{
		// The status is looked up by getSyncronizerClass, the same class this action acts on.
		settings.setJournalSyncStatus(Synchronizers.getInstance().getSynchronizerStatus(getSyncronizerClass()));
	}
	
}
