/*
 * Declares a hotfix that plugs into the AbstractHotFix base class and reports itself as not being
 * a batch script.
 */
package com.fenmeto.everymail.journal.hotfix.h20070922;

import com.fenmeto.everymail.journal.error.HotFixException;
import com.fenmeto.everymail.journal.web.hotfix.AbstractHotFix;

public class MailServerTypeHotfix extends AbstractHotFix {

	private static final long serialVersionUID = -6319945262244004128L;

	public MailServerTypeHotfix() {
		super();
	}

	@Override
	protected boolean batchScript() {
		// Answers false, so the base class sees this hotfix as non-batch.
		return false;
	}

	public void applyHotFix() throws HotFixException {
	}
}
