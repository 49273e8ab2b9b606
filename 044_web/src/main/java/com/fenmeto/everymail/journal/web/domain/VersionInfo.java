/*
 * Holds the single schema-version row: the version number and the date it was last updated.
 */
package com.fenmeto.everymail.journal.web.domain;

import com.fenmeto.everymail.journal.domain.DomainObject;

import java.util.Date;

/**
 * The version of the database schema (row 1).
 */
public class VersionInfo extends DomainObject {

	private static final long serialVersionUID = 6651839962471201390L;

	/**
	 * Stored as a float, so a value such as 2.1 is held only approximately. Comparing versions
	 * with == against a literal can fail where a numeric tolerance would not.
	 */
	private float version;
	private Date dateUpdated;

	public float getVersion() {
		return version;
	}

	public void setVersion(float version) {
		this.version = version;
	}

	public void setDateUpdated(Date dateUpdated) {
		this.dateUpdated = dateUpdated;
	}

}
