/*
 * Calculator that fetches ReportingService on each call and returns calcNumMessagesDuplicate for
 * the given session, which ReportCreator writes into a report field.
 */
package com.fenmeto.everymail.journal.web.reporting.calculators;

import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.web.model.ReportingService;

import org.hibernate.Session;

public class NumMessagesDuplicateCalculator extends AbstractReportCalculator {

	@Override
	public Object calculate(Session session) throws ExchangeSyncException {
		ReportingService service = getReportService();
		return service.calcNumMessagesDuplicate(session);
	}

}
