/*
 * Carries the proxy settings of one archive server between the page and the action: the server's
 * id, plus the proxy host, port, user and password. ArchiveServerForm extends it, so the full
 * server form holds these too.
 */
package com.fenmeto.everymail.journal.web.form;

/**
 * The proxy settings of one archive server.
 */
public class ArchiveProxyForm extends BaseForm
{
	private static final long serialVersionUID = 510791248950916398L;

	/**
	 * Held as text as posted, so it must be looked up to reach the ArchiveServer it names.
	 */
	private String archiveServerId;
	private String proxyHost;
	/**
	 * An int, so the request value must convert to a number when the form is filled.
	 */
	private int proxyPort;
	private String proxyUser;
	private String proxyPass;

	public String getArchiveServerId()
	{
		return archiveServerId;
	}

	public void setArchiveServerId(String archiveServerId)
	{
		this.archiveServerId = archiveServerId;
	}

	public String getProxyHost()
	{
		return proxyHost;
	}

	public void setProxyHost(String proxyHost)
	{
		this.proxyHost = proxyHost;
	}

	public int getProxyPort()
	{
		return proxyPort;
	}

	public void setProxyPort(int proxyPort)
	{
		this.proxyPort = proxyPort;
	}

	public String getProxyUser()
	{
		return proxyUser;
	}

	public void setProxyUser(String proxyUser)
	{
		this.proxyUser = proxyUser;
	}

	public String getProxyPass()
	{
		return proxyPass;
	}

	public void setProxyPass(String proxyPass)
	{
		this.proxyPass = proxyPass;
	}
}
