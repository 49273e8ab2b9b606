package com.fenmeto.everymail.journal.payload.interfaces;

import java.io.Serializable;

public interface IPayloadParameter extends Serializable
{

	/**
	 * AbstractPayload picks FILE for a File, COLLECTION for a collection or array, and STRING
	 * otherwise.
	 */
	enum TYPE
	{
		STRING, FILE, COLLECTION
	};

	/**
	 * @return the key of the parameter
	 */
	String getKey();

	Object getValue();

	String getValueAsString();

	/**
	 * @return The type
	 */
	TYPE getType();
	
}
