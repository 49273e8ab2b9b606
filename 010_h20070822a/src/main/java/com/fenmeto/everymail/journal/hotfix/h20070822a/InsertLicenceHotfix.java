/*
 * Defines a hot fix whose applyHotFix override performs no work and never throws the declared
 * HotFixException.
 */
package com.fenmeto.everymail.journal.hotfix.h20070822a;

import com.fenmeto.everymail.journal.error.HotFixException;
import com.fenmeto.everymail.journal.web.hotfix.AbstractHotFix;

public class InsertLicenceHotfix extends AbstractHotFix {

	/**
	 * Pins the Java serialization version across recompiles of this class.
	 */
	private static final long serialVersionUID = -5601516616124758254L;

	@Override
	public void applyHotFix() throws HotFixException {
		// Intentionally does nothing.
	}

}
