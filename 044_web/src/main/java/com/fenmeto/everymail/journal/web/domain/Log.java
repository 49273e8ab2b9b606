package com.fenmeto.everymail.journal.web.domain;

import com.fenmeto.everymail.journal.domain.DomainObject;

import java.util.Date;

/**
 * An entry of the event log table; row 1 dates the start of the log.
 */
public class Log extends DomainObject {

	private static final long serialVersionUID = 3957104407135402512L;

	private Date dateCreated;

	public Date getDateCreated() {
		return dateCreated;
	}

}
