/*
 * Fixes the shared enable flow to enable, setting sync and activating the mailbox.
 */
package com.fenmeto.everymail.journal.web.controller.mailbox;

public class MailboxEnableAction extends AbstractMailboxEnableAction {

	@Override
	public boolean isEnabled() {
		return true;
	}

}
