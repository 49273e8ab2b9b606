package com.fenmeto.everymail.journal.payload.payload.parameter;

import com.fenmeto.everymail.journal.payload.interfaces.IPayloadParameter;

/**
 * One named, typed value of a payload: a request part on the wire.
 */
public class PayloadParameter implements IPayloadParameter
{
	private static final long serialVersionUID = -3860541379405530436L;

	private String key;
	private TYPE type;
	private Object value;

	public PayloadParameter()
	{
	}

	@Override
	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	@Override
	public TYPE getType()
	{
		return type;
	}

	public void setType(TYPE type)
	{
		this.type = type;
	}

	@Override
	public Object getValue()
	{
		return value;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}

	/**
	 * @return the value's text, or null when no value is set.
	 */
	@Override
	public String getValueAsString()
	{
		return value == null ? null : value.toString();
	}
}
