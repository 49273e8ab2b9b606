/*
 * Defines a hotfix that runs like any other, but its apply step leaves everything as it was.
 */
package com.fenmeto.everymail.journal.hotfix.h20080408;

import com.fenmeto.everymail.journal.error.HotFixException;
import com.fenmeto.everymail.journal.web.hotfix.AbstractHotFix;

public class BulkImportHotfix extends AbstractHotFix {

	private static final long serialVersionUID = -8464847358407752634L;

	/**
	 * Declares HotFixException but never throws it.
	 */
	@Override
	public void applyHotFix() throws HotFixException {
		// This hotfix makes no changes.
	}
	
}
