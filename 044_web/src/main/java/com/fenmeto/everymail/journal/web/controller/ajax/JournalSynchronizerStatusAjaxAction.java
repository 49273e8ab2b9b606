package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.web.synchronize.JournalSynchronizer;

/**
 * Provides the ajax status callback for the journal synchronizer.
 * 
 */
public class JournalSynchronizerStatusAjaxAction extends SynchronizerStatusAjaxAction {

	/**
	 * The returned class decides which synchronizer the inherited status callback reports on.
	 */
	@Override
	public Class<?> getSyncronizerClass()
	{
		return JournalSynchronizer.class;
	}

}
