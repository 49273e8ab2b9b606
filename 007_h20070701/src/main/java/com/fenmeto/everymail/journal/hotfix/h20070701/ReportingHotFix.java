/*
 * Defines a hot fix that changes nothing: applyHotFix is empty, and both overridden hooks return a
 * constant false to the AbstractHotFix base.
 */
package com.fenmeto.everymail.journal.hotfix.h20070701;

import com.fenmeto.everymail.journal.error.HotFixException;
import com.fenmeto.everymail.journal.web.hotfix.AbstractHotFix;

public class ReportingHotFix extends AbstractHotFix {
	private static final long serialVersionUID = 7804721409205273148L;

	@Override
	public void applyHotFix() throws HotFixException {
		// does nothing
	}

	@Override
	protected boolean checkHotFix() {
		// Gives the same result on every call, whatever the state.
		return false;
	}

	@Override
	protected boolean failOnScriptError() {
		return false;
	}
}
