/*
 * A hotfix whose apply step has an empty body, so running it changes nothing and never throws.
 */
package com.fenmeto.everymail.journal.hotfix.h20070929;

import com.fenmeto.everymail.journal.error.HotFixException;
import com.fenmeto.everymail.journal.web.hotfix.AbstractHotFix;

public class UserCreateJobHotfix extends AbstractHotFix{

	/**
	 * Pins the serialization version so serialized instances stay readable after recompiling.
	 */
	private static final long serialVersionUID = 7562932485792270045L;

	@Override
	public void applyHotFix() throws HotFixException {
		
	
		
	}

}
