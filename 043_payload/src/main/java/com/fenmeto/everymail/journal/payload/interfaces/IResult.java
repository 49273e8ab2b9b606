package com.fenmeto.everymail.journal.payload.interfaces;

import java.io.OutputStream;
import java.util.List;

/**
 * Processed result in three forms: response headers, legacy simple text, and binary output through
 * IStreamHandler.
 */
public interface IResult
{

	/**
	 * An interface in a result to handle stream/binary output to implementer (can be file, servlet response, etc.)
	 * 
	 */
	interface  IStreamHandler
	{

		/**
		 * Handles the streaming of file content to any type of OutputStream.
		 * 
		 * @param os
		 *        the OutputStream.
		 * @throws Exception
		 *         for IO handler
		 */
		void handleOutput(OutputStream os) throws Exception;
	}

	/**
	 * Gets the headers from the processed result.
	 * 
	 * @return a List of gobetween Response Headers.
	 * @throws Exception only for rare cases
	 */
	List<IResultHeader> getHeaders() throws Exception;

	/**
	 * This object specifies a legacy implementation of simple text return values.
	 * 
	 * @return the simple result as string.
	 */
	String getSimpleResult();

	/**
	 * @return the handler for stream output of the result.
	 */
	IStreamHandler getStreamHandler();
}
