/*
 * Defines a hot fix type by extending AbstractHotFix and overriding its applyHotFix hook.
 */
package com.fenmeto.everymail.journal.hotfix.h20070826;

import com.fenmeto.everymail.journal.error.HotFixException;
import com.fenmeto.everymail.journal.web.hotfix.AbstractHotFix;

public class RecipientAliasHotfix extends AbstractHotFix {

	/**
	 * Fixed so Java serialization still matches stored instances after this class is recompiled.
	 */
	private static final long serialVersionUID = 8910527080944541960L;

	@Override
	public void applyHotFix() throws HotFixException {
	}

}
