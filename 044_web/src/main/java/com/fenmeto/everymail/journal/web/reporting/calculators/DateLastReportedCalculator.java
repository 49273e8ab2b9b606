/*
 * Calculator that ignores the session and returns the current time, stamping each report build
 * with when it ran.
 */
package com.fenmeto.everymail.journal.web.reporting.calculators;

import com.fenmeto.everymail.journal.error.ExchangeSyncException;

import java.util.Date;

import org.hibernate.Session;

public class DateLastReportedCalculator extends AbstractReportCalculator {

	@Override
	public Object calculate(Session session) throws ExchangeSyncException {
		return new Date();
	}

}
