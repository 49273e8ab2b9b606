package com.fenmeto.everymail.journal.web.controller.ajax;

public class DBinitialRestoreAjaxAction extends RestoreAjaxAction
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
