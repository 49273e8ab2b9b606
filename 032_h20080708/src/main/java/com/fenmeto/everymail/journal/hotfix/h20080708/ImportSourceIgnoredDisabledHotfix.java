/*
 * A hot fix built on AbstractHotFix whose apply step does nothing when run.
 */
package com.fenmeto.everymail.journal.hotfix.h20080708;

import com.fenmeto.everymail.journal.error.HotFixException;
import com.fenmeto.everymail.journal.web.hotfix.AbstractHotFix;

public class ImportSourceIgnoredDisabledHotfix extends AbstractHotFix {
	private static final long serialVersionUID = 1802743126705583820L;

	/**
	 * The empty body means applying it changes no state and never throws HotFixException.
	 */
	@Override
	public void applyHotFix() throws HotFixException {
	}
}
