/*
 * Builds WebDAV query constraints, each a namespaced field whose value is already rendered as
 * query literal text, plus a constraint type fixed at construction. The static factories each
 * create an instance and set name and namespace through the inherited setters, so namespace
 * normalisation applies. They differ only in how the value is turned into text.
 */
package com.fenmeto.everymail.journal.web.adapter.exchange.webdav;

import com.fenmeto.everymail.journal.web.interfaces.IWebDavQueryConstraint;
import com.fenmeto.util.ISO8601DateParser;

import java.util.Date;

/**
 * Class that represents a constraint for and Exchange WebDav query.
 *
 */
public class ExchangeWebDavConstraint extends ExchangeWebDavField implements
		IWebDavQueryConstraint {

	private ConstraintType type;

	public ExchangeWebDavConstraint(ConstraintType type) {
		this.type = type;
	}

	@Override
	public ConstraintType getConstraintType() {
		return type;
	}

	/** Static access to Constraint */
	public static ExchangeWebDavConstraint Constraint(String namespace,
			String name, String value, ConstraintType type) {

		ExchangeWebDavConstraint constraint = new ExchangeWebDavConstraint(type);
		constraint.setName(name);
		constraint.setNamespace(namespace);
		// The value is stored verbatim, so the caller must supply it already quoted or formatted
		// as the query expects.
		constraint.setValue(value);

		return constraint;

	}

	/** Static access to String Constraint */
	public static ExchangeWebDavConstraint StringConstraint(String namespace,
			String name, String value, ConstraintType type) {

		ExchangeWebDavConstraint constraint = new ExchangeWebDavConstraint(type);
		constraint.setName(name);
		constraint.setNamespace(namespace);
		// Wraps the text in single quotes and doubles any embedded quote, so O'Brien becomes
		// 'O''Brien'. A null value becomes 'null', because String.valueOf renders null as that
		// text.
		constraint.setValue("'" + String.valueOf(value).replace("'", "''") + "'");

		return constraint;

	}

	/** Static access to Date Constraint */
	public static ExchangeWebDavConstraint DateConstraint(String namespace,
			String name, Date value, ConstraintType type) {

		ExchangeWebDavConstraint constraint = new ExchangeWebDavConstraint(type);
		constraint.setName(name);
		constraint.setNamespace(namespace);
		// The date is rendered through ISO8601DateParser, placed in double quotes and wrapped in a
		// CAST expression typed as 'dateTime'.
		constraint.setValue("CAST(\"" + ISO8601DateParser.getIsoDate(value)
				+ "\" as 'dateTime')");

		return constraint;
	}

	/** Static access to Boolean Constraint */
	public static ExchangeWebDavConstraint BooleanConstraint(String namespace,
			String name, Boolean value, ConstraintType type) {

		ExchangeWebDavConstraint constraint = new ExchangeWebDavConstraint(type);
		constraint.setName(name);
		constraint.setNamespace(namespace);
		// Auto-unboxing means a null value throws NullPointerException here; true and false become
		// the bare literals True and False.
		if (value) {
			constraint.setValue("True");
		} else {
			constraint.setValue("False");
		}

		return constraint;
	}

	/** Static access to Number Constraint */
	public static ExchangeWebDavConstraint NumberConstraint(String namespace,
			String name, Integer value, ConstraintType type) {

		ExchangeWebDavConstraint constraint = new ExchangeWebDavConstraint(type);
		constraint.setName(name);
		constraint.setNamespace(namespace);
		// A null value throws NullPointerException; otherwise the integer is written unquoted, so
		// 42 becomes 42.
		constraint.setValue(value.toString());

		return constraint;
	}

}
