/*
 * Converts objects to and from XML using one shared XStream instance, built once when the class
 * loads.
 */
package com.fenmeto.everymail.journal.payload.util;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.InputStream;

public final class PayloadResultSerializer {

	private final static XStream x = createXStream();

	private static XStream createXStream() {
		XStream xstream = new XStream(new DomDriver());
		// Default security is set up first. The next line then lets fromXml create types in the
		// payload package, and in its subpackages through the double-star wildcard.
		XStream.setupDefaultSecurity(xstream);
		xstream.allowTypesByWildcard(new String[] { "com.fenmeto.everymail.journal.payload.**" });
		return xstream;
	}

	public static String toXml(Object object) {
		return x.toXML(object);
	}

	public static Object fromXml(String xml) {
		return x.fromXML(xml);
	}

	public static Object fromXml(InputStream xml) {
		return x.fromXML(xml);
	}
}
