/*
 * Holds one field-to-calculator pairing from a calculator element of the reporter XML;
 * ReporterDigester fills it through the setters, and ReporterConfig stores the pair.
 */
package com.fenmeto.everymail.journal.web.reporting.config;

import java.io.Serializable;

public class ReporterCalculatorConfig implements Serializable {

	private static final long serialVersionUID = -3936637354593099178L;
	private String field;
	private String calculator;

	public String getCalculator() {
		return calculator;
	}

	public void setCalculator(String calculator) {
		this.calculator = calculator;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}
}
