/*
 * Defines a hotfix whose apply step is empty, so applying it changes no state and never throws.
 */
package com.fenmeto.everymail.journal.hotfix.h20070829;

import com.fenmeto.everymail.journal.error.HotFixException;
import com.fenmeto.everymail.journal.web.hotfix.AbstractHotFix;

public class MailboxSynchronizedAddHotfix extends AbstractHotFix {

	/**
	 * Pinned so serialized instances keep matching this class after recompiles.
	 */
	private static final long serialVersionUID = 1918605993041196893L;

	@Override
	public void applyHotFix() throws HotFixException {
		// Nothing to apply.
	}

}
