/*
 * Ties the inherited start action to the journal synchronizer: it names that synchronizer's class
 * and writes its current status into the journal field of the settings.
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.web.domain.GlobalSettings;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizer;
import com.fenmeto.everymail.journal.web.model.Synchronizers;
import com.fenmeto.everymail.journal.web.synchronize.JournalSynchronizer;

public class JournalSynchronizerStartAjaxAction extends StartSynchronizerAjaxAction {
	
	/**
	 * The return type is bounded to ISynchronizer, so only synchronizer classes can be named here.
	 */
	@Override
	public Class<? extends ISynchronizer> getSyncronizerClass()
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
