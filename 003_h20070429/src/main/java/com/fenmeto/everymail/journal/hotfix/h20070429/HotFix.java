/*
 * Supplies an empty hot fix, where both checks answer false and applying it does nothing.
 */
package com.fenmeto.everymail.journal.hotfix.h20070429;

import com.fenmeto.everymail.journal.error.HotFixException;
import com.fenmeto.everymail.journal.web.hotfix.AbstractHotFix;

public class HotFix extends AbstractHotFix {

	private static final long serialVersionUID = 4435792447219657584L;

	protected boolean checkHotFix() {
		return false;
	}

	protected boolean failOnScriptError() {
		return false;
	}

	/**
	 * The body is empty, so a call changes no state and never throws.
	 */
	public void applyHotFix() throws HotFixException {
	}
}
