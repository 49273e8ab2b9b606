/*
 * Renders Date cells in display tag table columns with the pattern day/short month/two-digit year
 * and 24-hour time; any other value is returned unchanged.
 */
package com.fenmeto.everymail.journal.web.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.jsp.PageContext;

import org.displaytag.decorator.DisplaytagColumnDecorator;
import org.displaytag.exception.DecoratorException;
import org.displaytag.properties.MediaTypeEnum;

public class DisplayTagDateDecorator implements DisplaytagColumnDecorator {
	
	static DateFormat formatter = new SimpleDateFormat("dd/MMM/yy HH:mm");

	public Object decorate(Object obj, PageContext pageContext,
			MediaTypeEnum mediaType) throws DecoratorException {
		Object decorated = obj;
		if (decorated instanceof Date) {
			Date dt = (Date)decorated;
			// SimpleDateFormat is not thread-safe, and this one static formatter is shared by
			// every request, so each format call locks on it.
			synchronized (formatter) {
				decorated = formatter.format(dt);
			}
		}
		return decorated;
	}

}
