/*
 * Records the outcome of applying one hotfix: its name and version, whether it succeeded or was
 * ignored, when it was applied and any error text. Each value is set on its own through the
 * setters.
 */
package com.fenmeto.everymail.journal.web.domain;

import com.fenmeto.everymail.journal.domain.DomainObject;

import java.util.Date;

/**
 * The record of one applied hotfix pack (or hotfix class), keyed by its name.
 */
public class HotFix extends DomainObject {

	private static final long serialVersionUID = -4153178542964651022L;

	private String name;

	/**
	 * The version of the pack, formatted "#0.00#".
	 */
	private String version;
	/**
	 * Set separately from errorMessage and ignored, so these setters do not keep the three
	 * consistent with one another.
	 */
	private boolean succeeded;
	private boolean ignored;
	private Date dateApplied;
	/**
	 * Holds the failure text for display; nothing here clears it when succeeded is set true.
	 */
	private String errorMessage;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public boolean isSucceeded() {
		return succeeded;
	}

	public void setSucceeded(boolean succeeded) {
		this.succeeded = succeeded;
	}

	public boolean isIgnored() {
		return ignored;
	}

	public void setIgnored(boolean ignored) {
		this.ignored = ignored;
	}

	public Date getDateApplied() {
		return dateApplied;
	}

	public void setDateApplied(Date dateApplied) {
		this.dateApplied = dateApplied;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

}
