/*
 * Runs the inherited backup action with both the licence and login checks turned off.
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

public class DBInitialBackupAjaxAction extends BackupAjaxAction
{
	@Override
	protected boolean ignoreLicence()
	{
		return true;
	}
	
	@Override
	protected boolean ignoreAuth()
	{
		return true;
	}
}
