/*
 * Includes its body only when the current process from the ProcessHandle singleton was given an
 * argument equal to the value attribute.
 */
package com.fenmeto.everymail.journal.web.view;

import com.fenmeto.everymail.journal.interfaces.IProcess;
import com.fenmeto.everymail.journal.service.ProcessHandle;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class ProcessArgumentTag extends TagSupport {

	private static final long serialVersionUID = -2088182712203687668L;

	private String value;
	
	@Override
	public int doStartTag() throws JspException {
		int val = SKIP_BODY;
		IProcess process = ProcessHandle.getInstance().getProcess();
		if (process != null) {
			String[] args = process.getArgs();
			if (args != null) {
				for (int i = 0; i < args.length; i++) {
					// Each argument is trimmed before the comparison, so " -x" matches value "-x";
					// a null value matches nothing, and a missing process or argument array leaves
					// SKIP_BODY.
					if (args[i].trim().equals(value)) {
						val = EVAL_BODY_INCLUDE;
						break;
					}
				}
			}
		}
		return val;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
