/*
 * Base class for the report calculators; its getReportService helper looks up ReportingService
 * through ServiceLocator on every call instead of keeping it.
 */
package com.fenmeto.everymail.journal.web.reporting.calculators;

import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.interfaces.IReportCalculator;
import com.fenmeto.everymail.journal.web.model.ReportingService;

/**
 * Abstract base for all implementations.  Loads reports service.
 */
public abstract class AbstractReportCalculator implements IReportCalculator {

	public ReportingService getReportService() throws ServiceException {
		return ServiceLocator.locate(ReportingService.class);
	}
}
