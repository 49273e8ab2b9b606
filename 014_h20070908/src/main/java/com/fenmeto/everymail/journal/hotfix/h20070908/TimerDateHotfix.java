/*
 * Supplies a hot fix whose apply step is empty, so calling applyHotFix returns normally, changes
 * nothing and never throws HotFixException.
 */
package com.fenmeto.everymail.journal.hotfix.h20070908;

import com.fenmeto.everymail.journal.error.HotFixException;
import com.fenmeto.everymail.journal.web.hotfix.AbstractHotFix;

public class TimerDateHotfix extends AbstractHotFix {

	/**
	 * A fixed serialization version keeps Java serialization from deriving a new one whenever this
	 * class changes.
	 */
	private static final long serialVersionUID = -897949931314138884L;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenmeto.everymail.journal.web.hotfix.AbstractHotFix#applyHotFix()
	 */
	@Override
	public void applyHotFix() throws HotFixException {
		// Intentionally does nothing
	}

}
