/*
 * Defines a hot fix whose apply step runs no statements, so applying it changes nothing.
 */
package com.fenmeto.everymail.journal.hotfix.h20080401;

import com.fenmeto.everymail.journal.error.HotFixException;
import com.fenmeto.everymail.journal.web.hotfix.AbstractHotFix;

public class VersionUpdateHotfix extends AbstractHotFix {

	private static final long serialVersionUID = 1L;

	/**
	 * The body is empty, so the declared HotFixException is never thrown here.
	 */
	@Override
	public void applyHotFix() throws HotFixException {
	}
}
