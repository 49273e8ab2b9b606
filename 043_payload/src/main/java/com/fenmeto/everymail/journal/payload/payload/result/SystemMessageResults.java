/*
 * Holds a serializable collection of SystemMessageResult objects; the collection stays null until
 * setResults is called or the first addResult creates it.
 */
package com.fenmeto.everymail.journal.payload.payload.result;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedList;

public class SystemMessageResults implements Serializable {

	private static final long serialVersionUID = 5468718388346550848L;

	private Collection<SystemMessageResult> results;

	public SystemMessageResults() {
	}

	public Collection<SystemMessageResult> getResults() {
		return results;
	}

	public void setResults(Collection<SystemMessageResult> results) {
		this.results = results;
	}

	/**
	 * Synchronized on this instance, so two first calls cannot both create a list. Later additions
	 * go into whichever collection is held, including one passed to setResults.
	 */
	public synchronized void addResult(SystemMessageResult result) {
		if(results == null)
			results = new LinkedList<SystemMessageResult>();
		results.add(result);
	}
}
