package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.web.synchronize.LdapSynchronizer;

/**
 * Provides the ajax status callback for the ldap synchronizer.
 * 
 */
public class LdapSynchronizerStatusAjaxAction extends SynchronizerStatusAjaxAction {

	/**
	 * The returned class decides which synchronizer the inherited status callback reports on.
	 */
	@Override
	public Class<?> getSyncronizerClass()
	{
		return LdapSynchronizer.class;
	}

}
