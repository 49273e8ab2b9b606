/*
 * Describes one diagnostic test row: a display name and description, the class name to run, and a
 * sequence that orders it among the others. The creation date can be set but is not read back
 * here.
 */
package com.fenmeto.everymail.journal.web.domain;

import com.fenmeto.everymail.journal.domain.DomainObject;

import java.util.Date;

/**
 * A diagnostic test: the IDiagnosticTester class to run and its place in the run order.
 */
public class DiagnosticTest extends DomainObject {

	private static final long serialVersionUID = -1752690183426315710L;

	/**
	 * The run order, starting at 1.
	 */
	private int sequence;
	private String name;
	private String description;
	/**
	 * Held as text and not as a Class, so a wrong name shows up only when something tries to load
	 * it.
	 */
	private String className;
	private Date dateCreated;

	public int getSequence() {
		return sequence;
	}

	/**
	 * No check is made here, so zero, negative or duplicate sequences are accepted as they are.
	 */
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

}
