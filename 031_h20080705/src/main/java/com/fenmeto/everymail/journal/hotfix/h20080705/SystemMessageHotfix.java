/*
 * Defines a hotfix whose apply step has an empty body, so applying it changes nothing and throws
 * nothing.
 */
package com.fenmeto.everymail.journal.hotfix.h20080705;

import com.fenmeto.everymail.journal.error.HotFixException;
import com.fenmeto.everymail.journal.web.hotfix.AbstractHotFix;

public class SystemMessageHotfix extends AbstractHotFix {
	/**
	 * Fixed serialization version keeps serialized instances readable after recompiling this
	 * class.
	 */
	private static final long serialVersionUID = 8773060340371764266L;

	@Override
	public void applyHotFix() throws HotFixException {
	}

}
