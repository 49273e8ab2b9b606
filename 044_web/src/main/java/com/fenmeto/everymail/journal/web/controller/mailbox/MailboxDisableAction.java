/*
 * Fixes the shared enable flow to disable, clearing sync.
 */
package com.fenmeto.everymail.journal.web.controller.mailbox;

public class MailboxDisableAction extends AbstractMailboxEnableAction {

	@Override
	public boolean isEnabled() {
		return false;
	}

}
