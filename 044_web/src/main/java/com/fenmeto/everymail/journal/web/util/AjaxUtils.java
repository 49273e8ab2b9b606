/*
 * Writes an Ajax reply as uncached text/xml. DOM content goes out as given; any other data is MIME
 * Base64-encoded and wrapped in a data/response CDATA element, with null sent as an empty payload.
 */
package com.fenmeto.everymail.journal.web.util;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import java.util.Base64;

/**
 * Utilities for working with Ajax responses.
 * 
 */
public class AjaxUtils {

	public static void sendResponse(HttpServletResponse response, String data, boolean isDOM)
			throws IOException {
		String res = data;
		if (!isDOM) {
			if (data != null) {
				// Base64 output has no ']' or '>', so the data can never close the CDATA section
				// early.
				Base64.Encoder encoder = Base64.getMimeEncoder();
				data = encoder.encodeToString(data.getBytes());
			} else {
				data = "";
			}
			res = "<data><response><![CDATA["; 
			res += data;
			res += "]]></response></data>";
		}
		
		response.setContentType("text/xml");
		response.setHeader("Cache-Control", "no-cache");
		response.getWriter().write(res);
		
	}
	
}
