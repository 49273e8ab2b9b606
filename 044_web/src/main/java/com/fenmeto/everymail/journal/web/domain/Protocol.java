package com.fenmeto.everymail.journal.web.domain;

import com.fenmeto.everymail.journal.domain.DomainObject;
import com.fenmeto.everymail.journal.web.interfaces.IConnectionAdapter;

/**
 * Base of the store, transfer and LDAP protocols: a row keyed by a plain upper-case id, with a
 * display name and the class name of the adapter that speaks the protocol.
 */
public abstract class Protocol extends DomainObject implements IConnectionAdapter {

	private static final long serialVersionUID = 2870451195476720513L;

	/**
	 * The display name.
	 */
	private String name;

	/**
	 * The fully qualified class name of the adapter.
	 */
	private String adapter;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAdapter() {
		return adapter;
	}

	public void setAdapter(String adapter) {
		this.adapter = adapter;
	}

}
