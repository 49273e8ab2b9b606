/*
 * A hot fix whose apply step does nothing and whose id is the inherited id with "b" appended.
 */
package com.fenmeto.everymail.journal.hotfix.h20070503b;

import com.fenmeto.everymail.journal.error.HotFixException;
import com.fenmeto.everymail.journal.web.hotfix.AbstractHotFix;

public class HotFix0 extends AbstractHotFix { 

	private static final long serialVersionUID = -2261021570449663347L;

	public void applyHotFix() throws HotFixException {
	}
	
	@Override
	public String getHotFixId() {
		// An inherited id of "X" would yield "Xb".
		return super.getHotFixId() + "b";
	}

}
