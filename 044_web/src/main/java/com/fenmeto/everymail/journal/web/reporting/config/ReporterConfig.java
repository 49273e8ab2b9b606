/*
 * Collects the calculator pairings of one reporter element into a map keyed by field, which is
 * created on the first addCalculator call.
 */
package com.fenmeto.everymail.journal.web.reporting.config;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ReporterConfig implements Serializable {

	private static final long serialVersionUID = 6169279267279250047L;
	private Map<String, String> calculators;

	public synchronized void addCalculator(ReporterCalculatorConfig config) {
		if (calculators == null) {
			calculators = new HashMap<String, String>();
		}
		// A repeated field replaces the earlier calculator; getCalculators returns null until
		// something has been added.
		calculators.put(config.getField(), config.getCalculator());
	}

	public String getCalculatorClassForField(String field) {
		return calculators == null ? null : calculators.get(field);
	}

	public Map<String, String> getCalculators() {
		return calculators;
	}
}
