/*
 * Hot fix with an empty apply step whose two overridden checks both return the constant false.
 */
package com.fenmeto.everymail.journal.hotfix.h20070503a;

import com.fenmeto.everymail.journal.error.HotFixException;
import com.fenmeto.everymail.journal.web.hotfix.AbstractHotFix;

public class HotFix0 extends AbstractHotFix {

	private static final long serialVersionUID = -1852000807085811760L;

	public HotFix0() {
	}

	@Override
	protected boolean failOnScriptError() {
		// Constant result, independent of any script or state.
		return false;
	}

	@Override
	public void applyHotFix() throws HotFixException {
	}

	@Override
	protected boolean checkHotFix() {
		// Same constant false, with no state consulted.
		return false;
	}
}
