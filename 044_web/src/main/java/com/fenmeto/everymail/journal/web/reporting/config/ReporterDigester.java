/*
 * Sets up Commons Digester rules that turn reporter XML into a ReporterConfig holding its
 * calculator entries; init must run before parsing.
 */
package com.fenmeto.everymail.journal.web.reporting.config;

import org.apache.commons.digester.Digester;
import org.apache.commons.logging.LogFactory;

public class ReporterDigester extends Digester {

	public static final String ROOT_ELEMENT = "reporter-config";

	public void init() {
		setValidating(false);
		setLogger(LogFactory.getLog(getClass()));

		addObjectCreate(ROOT_ELEMENT + "/reporter", ReporterConfig.class);
		addSetProperties(ROOT_ELEMENT + "/reporter");

		addObjectCreate(ROOT_ELEMENT + "/reporter/calculator", ReporterCalculatorConfig.class);
		addSetProperties(ROOT_ELEMENT + "/reporter/calculator");
		// Set-next fires at the element's end, after the attribute properties are set, so
		// addCalculator reads filled values.
		addSetNext(ROOT_ELEMENT + "/reporter/calculator", "addCalculator");
	}
}
