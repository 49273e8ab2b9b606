package com.fenmeto.everymail.journal.payload.interfaces;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * A base interface for handling gobetween Response Headers.
 */
public interface IResultHeader
{

	/**
	 * Common result identifiers.
	 */
	public static final String	ACK										= "ACK";
	public static final String	NACK									= "NACK";

	public static final String	HEADER_RESULT							= "X-Result";
	public static final String	HEADER_MESSAGE							= "X-Message";

	public static final String	HEADER_RESULT_DUPLICATE	= "X-Result-Duplicate";
	public static final String	HEADER_RESULT_REINDEX		= "X-Result-ReIndex";
	public static final String	HEADER_RESULT_HASH			= "X-Result-Hash";
	/**
	 * A 12-hour clock with an AM/PM marker and zone name, in the default locale; output therefore
	 * depends on JVM settings. DuplicatePayload both formats and parses dateSent with this one
	 * shared instance.
	 */
	public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd h:mm:ss a z");
	public static final String HEADER_RESULT_DATE = "X-Result-Date";

	public static final String HEADER_RESULT_MESSAGE_ID = "X-Result-Message-ID";

	public static final String HEADER_RESULT_COMMAND = "X-Result-Command";

	public static final String HEADER_RESULT_DOMAIN_LIST = "X-Result-Domain-List";
	public static final String HEADER_STREAM_RESULT = "X-Stream-Result";

	public static final String HEADER_SYSTEM_MESSAGE 		= "X-System-Message";
	public static final String HEADER_SYSTEM_MESSAGE_ID = "X-System-Message-ID";

	/**
	 * A result management method to deliver Response Header Key.
	 * 
	 * @return the header key String
	 */
	public String getKey();

	/**
	 * A result management method to deliver Response Header Value.
	 * 
	 * @return the header Value String
	 */
	public String getValue();

}
