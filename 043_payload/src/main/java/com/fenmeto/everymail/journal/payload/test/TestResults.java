/*
 * Builds two SystemMessageResult objects, collects them in a SystemMessageResults, and writes them
 * to XML with XStream. It prints that XML, then reads it back and prints each restored message to
 * show the round trip.
 */
package com.fenmeto.everymail.journal.payload.test;

import com.fenmeto.everymail.journal.payload.payload.result.SystemMessageResult;
import com.fenmeto.everymail.journal.payload.payload.result.SystemMessageResults;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.util.Collection;
import java.util.Date;

public class TestResults {

	public static void main(String[] args) throws Exception {
		XStream x = new XStream(new DomDriver());

		SystemMessageResult r1 = new SystemMessageResult();
		SystemMessageResult r2 = new SystemMessageResult();

		r1.setId(1);
		r1.setSummary("Test R1 Summary");
		r1.setMessage("<B>Test R1 Message</b>");
		r1.setDateRecorded(new Date());
		r1.setImportance(SystemMessageResult.Importance.LOW);

		r2.setId(2);
		r2.setSummary("Test R2 Summary");
		r2.setMessage("<B>Test R2 Message</b>");
		r2.setDateRecorded(new Date());
		r2.setImportance(SystemMessageResult.Importance.HIGH);

		SystemMessageResults results = new SystemMessageResults();
		results.addResult(r1);
		results.addResult(r2);

		// XStream escapes the markup inside each message, so the angle brackets come back
		// unchanged after fromXML.
		String xml = x.toXML(results);

		System.out.println(xml);

		// The cast holds because the XML's root element names SystemMessageResults. getResults
		// then returns the collection XStream rebuilt from the XML.
		SystemMessageResults results2 = (SystemMessageResults) x.fromXML(xml);

		Collection<SystemMessageResult> res = results2.getResults();
		for (SystemMessageResult result : res)
			System.out.println(result.getMessage());
	}
}
