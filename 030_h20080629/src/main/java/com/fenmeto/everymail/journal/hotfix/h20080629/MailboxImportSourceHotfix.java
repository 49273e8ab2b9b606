/*
 * Defines a hot fix whose apply step has an empty body, so running it changes nothing.
 */
package com.fenmeto.everymail.journal.hotfix.h20080629;

import com.fenmeto.everymail.journal.error.HotFixException;
import com.fenmeto.everymail.journal.web.hotfix.AbstractHotFix;

public class MailboxImportSourceHotfix extends AbstractHotFix {

	/**
	 * Generated serial Id.
	 */
	private static final long serialVersionUID = -771576330082592441L;

	/**
	 * Throws no HotFixException despite declaring it.
	 */
	@Override
	public void applyHotFix() throws HotFixException {
	}
}
