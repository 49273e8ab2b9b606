package com.fenmeto.everymail.journal.web.bean;

/**
 * Whether an imported message is ignored, and the rule that ignored it.
 */
public class MessageIgnoreInfo {

	private boolean ignored;
	private String reason;

	public boolean isIgnored() {
		return ignored;
	}

	public void setIgnored(boolean ignored) {
		this.ignored = ignored;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

}
