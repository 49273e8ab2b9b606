/*
 * Base payload that keeps a lazily built list of key/value parameters beside its command, app
 * version and db version fields. parse() and reset() hand the payload to
 * PayloadParameterParser.setParameters. populate() hands the list to
 * PayloadParameterParser.setFields. Because the list is transient it comes back null after
 * deserialization, and getParameters() rebuilds it on first use. destroy() walks the list and
 * deletes the files it references.
 */
package com.fenmeto.everymail.journal.payload.payload;

import com.fenmeto.everymail.journal.payload.interfaces.IPayload;
import com.fenmeto.everymail.journal.payload.interfaces.IPayloadParameter;
import com.fenmeto.everymail.journal.payload.payload.parameter.PayloadParameter;
import com.fenmeto.everymail.journal.payload.util.PayloadParameterParser;
import com.fenmeto.util.EmptyUtil;

import java.io.File;
import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedList;

import org.apache.log4j.Logger;

public abstract class AbstractPayload implements IPayload
{
	private static final Logger _LOGGER = Logger.getLogger(AbstractPayload.class);
	private static final long serialVersionUID = -75275915295353381L;
	/**
	 * Null until the first addParameter or getParameters call; transient, so it is never
	 * serialized.
	 */
	private transient Collection<IPayloadParameter> parameters;

	private String appVersion;
	private String dbVersion;

	private String command;

	/**
	 * In the case of a getParameters() call before the parameters are set,
	 * parses them from the fields first.
	 * 
	 * @see IPayload#getParameters()
	 */
	@Override
	public synchronized Collection<IPayloadParameter> getParameters()
	{
		// Parses only when no list exists; an existing empty list is returned as is. The field
		// stays null if parse added nothing.
		if (parameters == null)
			parse();

		return parameters;
	}

	public synchronized void addParameter(IPayloadParameter parameter)
	{
		// Created lazily; the LinkedList keeps insertion order and does not check keys, so adding
		// the same key twice keeps both entries.
		if (parameters == null)
			parameters = new LinkedList<IPayloadParameter>();

		parameters.add(parameter);
	}

	@Override
	public void addParameter(String key, Serializable value)
	{
		if(value ==null || key==null)
			return;
			
		// Null keys or values were dropped above. Files, collections and arrays keep their object;
		// anything else is flattened with toString, so Integer 42 becomes the STRING "42".
		if (value instanceof File)
			addParameter(key, value, IPayloadParameter.TYPE.FILE);
		else if(value instanceof Collection || value.getClass().isArray() )
			addParameter(key,value, IPayloadParameter.TYPE.COLLECTION);
		else 
				addParameter(key, value.toString(), IPayloadParameter.TYPE.STRING);
	}

	public void addParameter(String key, Object value, IPayloadParameter.TYPE type)
	{
		PayloadParameter parameter = new PayloadParameter();
		parameter.setKey(key);
		parameter.setType(type);
		parameter.setValue(value);
		addParameter(parameter);
	}

	@Override
	public void parse()
	{
		PayloadParameterParser.setParameters(this);
	}

	@Override
	public void reset()
	{
		// Clearing first stops whatever parse adds through addParameter from piling onto stale
		// entries; a null list is left for parse to create.
		if (parameters != null)
			parameters.clear();

		parse();
	}

	@Override
	public void populate()
	{
		PayloadParameterParser.setFields(this, getParameters());
	}

	@Override
	public boolean destroy() {

		// Starts true and is ANDed with each delete result, so one failure makes the result false
		// while later files are still tried; deletes returning true, false, true give false.
		boolean destroyed = true;
		Collection<IPayloadParameter> parameters = getParameters();

		if (parameters != null) {
			Object value = null;

			for(IPayloadParameter parameter : parameters) {

				value = parameter.getValue(); 

				if(value instanceof File) {

					// Files that no longer exist are skipped and do not count as failures.
					if(((File) value).exists()) {

						File fileToDelete = (File) value;
						boolean deleted = fileToDelete.delete();
						destroyed &= deleted;

						if (deleted == false) {
							_LOGGER.error(String.format("Payload destroy - Delete failed for file: %s", fileToDelete.getName()));
						}
					}
				} else if (value instanceof Collection<?>) {

					Collection<?> valueCollection = (Collection<?>) value;

					if (EmptyUtil.isEmpty(valueCollection) == false) {

						for(Object collectionValue : valueCollection) {

							if(collectionValue instanceof File && ((File) collectionValue).exists()) {

								File fileToDelete = (File) collectionValue;
								boolean deleted = fileToDelete.delete();
								destroyed &= deleted;

								if (deleted == false) {
									_LOGGER.error(String.format("Payload destroy - Delete failed for file: %s", fileToDelete.getName()));
								}
							}
						}
					}
				}
			}
		}

		return destroyed;
	}

	@Override
	public String getCommand()
	{
		return command;
	}

	public void setCommand(String command)
	{
		this.command = command;
	}

	@Override
	public String getAppVersion()
	{
		return appVersion;
	}

	@Override
	public void setAppVersion(String version)
	{
		this.appVersion = version;
	}

	/**
	 * 
	 * @return dbVersion
	 */
	public String getDbVersion() {
		return dbVersion;
	}

	/**
	 * 
	 * @param dbVersion
	 */
	public void setDbVersion(String dbVersion) {
		this.dbVersion = dbVersion;
	}
}
