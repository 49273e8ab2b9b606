/*
 * Sets up Digester rules that turn an XML script into a SqlScript holding one SqlStatement per
 * statement element under the sql-script root.
 */
package com.fenmeto.everymail.journal.web.db.sql;

import org.apache.commons.digester.Digester;

/**
 * Digester that parses XML SQL script files into {@link SqlScript} beans.
 */
public class ScriptDigester extends Digester {
	public static final String ROOT_ELEMENT = "sql-script";

	public ScriptDigester() {
		super();
	}

	/**
	 * Must be called before parsing, because the constructor adds no rules.
	 */
	public void init() {
		setValidating(false);
		addObjectCreate(ROOT_ELEMENT, SqlScript.class);

		addObjectCreate(ROOT_ELEMENT + "/statement", SqlStatement.class);
		// Copies the statement element's attributes onto bean properties of the same names.
		addSetProperties(ROOT_ELEMENT + "/statement");
		addSetNext(ROOT_ELEMENT + "/statement", "addStatement");

		// With zero parameters, the element's body text is passed to setStatement.
		addCallMethod(ROOT_ELEMENT + "/statement", "setStatement", 0);
	}
}
