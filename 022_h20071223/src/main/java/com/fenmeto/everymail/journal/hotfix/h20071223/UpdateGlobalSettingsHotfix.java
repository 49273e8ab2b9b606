/*
 * Defines a hotfix whose apply step does no work.
 */
package com.fenmeto.everymail.journal.hotfix.h20071223;

import com.fenmeto.everymail.journal.error.HotFixException;
import com.fenmeto.everymail.journal.web.hotfix.AbstractHotFix;

public class UpdateGlobalSettingsHotfix extends AbstractHotFix {

	private static final long serialVersionUID = -8626064667356727972L;

	public UpdateGlobalSettingsHotfix() {

	}

	/**
	 * Declares HotFixException but never throws it, so a call always returns normally.
	 */
	@Override
	public void applyHotFix() throws HotFixException {
		// Intentionally does nothing.
	}

}
