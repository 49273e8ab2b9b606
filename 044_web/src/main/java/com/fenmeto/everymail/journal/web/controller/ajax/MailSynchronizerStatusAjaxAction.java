package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.web.synchronize.MailSynchronizer;

/**
 * Provides the ajax status callback for the mail synchronizer.
 * 
 */
public class MailSynchronizerStatusAjaxAction extends SynchronizerStatusAjaxAction {

	/**
	 * The returned class decides which synchronizer the inherited status callback reports on.
	 */
	@Override
	public Class<?> getSyncronizerClass()
	{
		return MailSynchronizer.class;
	}

}
