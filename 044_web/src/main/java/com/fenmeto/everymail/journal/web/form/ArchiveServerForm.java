/*
 * Carries every editable setting of an archive server for the edit page. The id, name, address,
 * entry, protocol, login and flags live here, and the proxy settings are inherited from
 * ArchiveProxyForm. Property names match those of ArchiveServer, so values can be copied between
 * the two by name. The protocol is the exception, since its type differs.
 */
package com.fenmeto.everymail.journal.web.form;

/**
 * An archive server with its transfer protocol, login and, from ArchiveProxyForm, proxy settings.
 */
public class ArchiveServerForm extends ArchiveProxyForm
{
	private static final long serialVersionUID = 859907677008458425L;

	/**
	 * Held as text, separate from the inherited archiveServerId, and both are kept as they are
	 * posted.
	 */
	private String id;
	private String name;
	private String host;
	private int port;
	private String entry;
	/**
	 * Text here but a TransferProtocol object on ArchiveServer, so copying it across needs a
	 * lookup of the matching protocol and cannot be a plain property copy.
	 */
	private String protocol;
	private String authUser;
	private String authPass;
	/**
	 * This flag and useProxy are plain booleans, so without a reset an unticked box leaves the
	 * previous value on a form that is reused.
	 */
	private boolean active;
	private boolean useProxy;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getHost()
	{
		return host;
	}

	public void setHost(String host)
	{
		this.host = host;
	}

	public int getPort()
	{
		return port;
	}

	public void setPort(int port)
	{
		this.port = port;
	}

	public String getEntry()
	{
		return entry;
	}

	public void setEntry(String entry)
	{
		this.entry = entry;
	}

	public String getProtocol()
	{
		return protocol;
	}

	public void setProtocol(String protocol)
	{
		this.protocol = protocol;
	}

	public String getAuthUser()
	{
		return authUser;
	}

	public void setAuthUser(String authUser)
	{
		this.authUser = authUser;
	}

	public String getAuthPass()
	{
		return authPass;
	}

	public void setAuthPass(String authPass)
	{
		this.authPass = authPass;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public boolean isUseProxy()
	{
		return useProxy;
	}

	public void setUseProxy(boolean useProxy)
	{
		this.useProxy = useProxy;
	}
}
