package com.fenmeto.everymail.journal.payload.interfaces;

import java.io.Serializable;
import java.util.Collection;

/**
 * Serializable, so implementations must keep non-serializable state transient; AbstractPayload
 * keeps its parameter collection transient and rebuilds it from the fields through parse().
 */
public interface IPayload extends Serializable
{
	/**
	 * Authenticate token command payload type.
	 */
	public static final String COMMAND_AUTH      = "auth";
	/**
	 * Collect Active Contacts command payload type.
	 */
	public static final String COMMAND_CONTACT   = "contact";
	/**
	 * Duplicate Payload type.
	 */
	public static final String COMMAND_DUPLICATE = "dupe";
	/**
	 * Index Payload type, Content indexing mechanism.
	 */
	public static final String COMMAND_INDEX     = "index";
	/**
	 * Upload Payload type, client installer upgrades
	 */
	public static final String COMMAND_UPLOAD    = "upload";

	/**
	 * Domain command payload type.
	 */
	public static final String COMMAND_DOMAIN    = "domain";

	/**
	 * User command payload type.
	 */
	public static final String COMMAND_USER      = "user";

	/**
	 * Command check payload type; CheckPayload always returns it from getCommand().
	 */
	public static final String COMMAND_CHECK     = "check";

	/**
	 * @return the commmand identifier.
	 */
	public String getCommand();

	/**
	 * A collection type for storing payload parameter objects.
	 * 
	 * @return the backing parameters collection
	 */
	public Collection<IPayloadParameter> getParameters();

	/**
	 * Adds a payload parameter to the typed collection intended for inbound
	 * payload delivery, or as a return value to outbound payload delivery.
	 * <br/>
	 * Note: Implementers must have a backing collection --required method
	 * getParameters()
	 * 
	 * @param key
	 *        the string key of the parameter.
	 * @param value
	 *        the value of the parameter.
	 */
	public void addParameter(String key, Serializable value);

	/**
	 * Sets the fields of the payload subclass from the collection of
	 * IPayloadParameters.
	 */
	public void populate();

	/**
	 * A method to populate the payload parameter collection from the field of
	 * the subclass implementation
	 */
	public void parse();

	/**
	 * resets the payload parameters collection.
	 */
	public void reset();

	/**
	 * @return the host Application version compatibility
	 */
	public String getAppVersion();

	/**
	 * @param version
	 *        the host application version compatibility to set
	 */
	public void setAppVersion(String version);

	/**
	 * Deletes the files referenced by the payload.
	 * 
	 * @return whether delete of the payload was a success
	 */
	public boolean destroy();
}
