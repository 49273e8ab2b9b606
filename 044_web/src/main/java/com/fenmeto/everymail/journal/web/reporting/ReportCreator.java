/*
 * Builds one shared instance that maps report field names to calculator objects, read from the
 * classpath resource reporter-config.xml, with each calculator created by class name. build walks
 * the fields declared on a StatusReport and stores a calculator's result in every field whose name
 * has one. getCreator is the entry point because it runs init on first use. init reports failures
 * instead of throwing them, so a bad config leaves an empty map and build then changes no fields.
 */
package com.fenmeto.everymail.journal.web.reporting;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.web.domain.StatusReport;
import com.fenmeto.everymail.journal.web.interfaces.IReportCalculator;
import com.fenmeto.everymail.journal.web.reporting.config.ReporterConfig;
import com.fenmeto.everymail.journal.web.reporting.config.ReporterDigester;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.hibernate.Session;

public class ReportCreator {

	private static final ReportCreator instance = new ReportCreator();
	/**
	 * Keys are field names on the report class and values are calculator instances; it is reset to
	 * an empty map when loading the config fails.
	 */
	private Map<String,IReportCalculator> calculators;	
	private boolean initialised = false;
	
	private ReportCreator() {}
	
	public static final synchronized ReportCreator getCreator() {
		if (!instance.initialised) {
			instance.init();
		}
		return instance;
	}
	
	
	private void init() {
		// Set before loading, so a load that fails is not tried again on later getCreator calls.
		initialised = true;
		ReporterDigester digester = new ReporterDigester();
		digester.init();
		InputStream in = null;
		try {
			in = Thread.currentThread().getContextClassLoader().getResourceAsStream("reporter-config.xml");
			if (in == null) {
				throw new FileNotFoundException("Could not locate reporter config");
			}
			ReporterConfig config = (ReporterConfig)digester.parse(in);
			calculators = new HashMap<String,IReportCalculator>();
			Map<String,String> configCalcs = config.getCalculators();
			Set<String> keys = configCalcs.keySet();
			String calc = null;
			IReportCalculator calculator = null;
			// A calculator class that cannot be loaded or built is reported and skipped, while the
			// other entries still register.
			for (String key : keys) {
				calc = configCalcs.get(key);
				try {
					// Each configured class needs an accessible no-argument constructor.
					calculator = (IReportCalculator)Class.forName(calc).newInstance();
					calculators.put(key, calculator);
				} catch (Exception e) {
					ErrorHandler.handleError(e,"Failed to initialise report calculator ["+calc+"]");
				}
			}
		} catch (Exception e) {
			ErrorHandler.handleError(e,"Error intialising reporting subsystem");
			calculators = new HashMap<String,IReportCalculator>();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {}
			}
		}
	}
	
	public StatusReport build(Session session, StatusReport currentReport) throws ExchangeSyncException {
		// getDeclaredFields returns only fields declared on the report's own class, not inherited
		// ones, so only those can be filled.
		Field[] fields = currentReport.getClass().getDeclaredFields();
		IReportCalculator calculator;
		for (int i=0; i<fields.length; i++) {
			calculator = calculators.get(fields[i].getName());
			if (calculator != null) {
				try {
					// Lets private fields be written.
					fields[i].setAccessible(true);
					// The result must fit the field's type; if it does not, set throws, and the
					// catch below logs a warning, leaves that field unchanged and goes on to the
					// next field.
					fields[i].set(currentReport, calculator.calculate(session));
				} catch (Exception e) {
					ErrorHandler.handleWarning(e,"Error while calculating status report value");
				}
			}
		}
		// The same object that was passed in, now updated in place.
		return currentReport;
	}
	
}
