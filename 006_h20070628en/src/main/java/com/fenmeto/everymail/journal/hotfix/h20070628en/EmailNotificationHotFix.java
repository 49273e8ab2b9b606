/*
 * Defines a hot fix whose overrides all do no work: failOnScriptError and checkHotFix both return
 * false.
 */
package com.fenmeto.everymail.journal.hotfix.h20070628en;

import com.fenmeto.everymail.journal.error.HotFixException;
import com.fenmeto.everymail.journal.web.hotfix.AbstractHotFix;

public class EmailNotificationHotFix extends AbstractHotFix {

	private static final long serialVersionUID = 7592558078960781154L;

	@Override
	protected boolean failOnScriptError() {
		return false;
	}

	@Override
	protected boolean checkHotFix() {
		return false;
	}

	/**
	 * The body is empty, so this method never throws HotFixException.
	 */
	@Override
	public void applyHotFix() throws HotFixException {
	}

}
