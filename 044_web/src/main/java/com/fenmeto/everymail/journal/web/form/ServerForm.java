/*
 * Carries one server's values from a Struts request to its action. Struts calls reset before it
 * binds request parameters, and reset clears all five fields, so a value left out of the request
 * reads as null or 0 instead of one kept from earlier.
 */
package com.fenmeto.everymail.journal.web.form;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * A mail server as the simple server pages edit it: id, host, name, port and the store protocol id.
 */
public class ServerForm extends BaseForm
{
	private static final long serialVersionUID = 305270920525784863L;

	private String id;
	private String host;
	private String name;
	private int port;
	private String protocol;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getHost()
	{
		return host;
	}

	public void setHost(String host)
	{
		this.host = host;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getPort()
	{
		return port;
	}

	public void setPort(int port)
	{
		this.port = port;
	}

	public String getProtocol()
	{
		return protocol;
	}

	public void setProtocol(String protocol)
	{
		this.protocol = protocol;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request)
	{
		super.reset(mapping, request);
		id = null;
		host = null;
		name = null;
		// A port the request leaves out therefore reads as 0, not as the port bound by an earlier
		// request.
		port = 0;
		protocol = null;
	}
}
