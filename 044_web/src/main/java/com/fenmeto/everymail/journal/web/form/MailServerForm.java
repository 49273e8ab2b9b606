package com.fenmeto.everymail.journal.web.form;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

public class MailServerForm extends BaseForm
{

	private static final long serialVersionUID = -1667819967493653374L;
	private String id;
	/**
	 * These defaults show only on a new form. The name, port 80, both paths and the form-based
	 * auth URI are replaced by whatever the request sends.
	 */
	private String name = "My Mail Server";
	private String host;
	private int port = 80;
	private String path = "/exchange";
	private String publicPath = "/public";
	private boolean secure;
	private boolean journalDSN = false;
	private boolean active = false;
	private String backupAuthenticatorId;
	private boolean formBasedAuth = false;
	/**
	 * The two literals join into a single constant string at compile time.
	 */
	private String formBasedAuthUri = "/exchweb/bin/auth/" + "owaauth.dll";
	private String mailServerTypeId;
	
	/**
	 * @return the host
	 */
	public String getHost()
	{
		return host;
	}

	/**
	 * @param host the host to set
	 */
	public void setHost(String host)
	{
		this.host = host;
	}

	/**
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * @return the path
	 */
	public String getPath()
	{
		return path;
	}

	/**
	 * @param path the path to set
	 */
	public void setPath(String path)
	{
		this.path = path;
	}

	/**
	 * @return the port
	 */
	public int getPort()
	{
		return port;
	}

	/**
	 * @param port the port to set
	 */
	public void setPort(int port)
	{
		this.port = port;
	}

	/**
	 * @return the publicPath
	 */
	public String getPublicPath()
	{
		return publicPath;
	}

	/**
	 * @param publicPath the publicPath to set
	 */
	public void setPublicPath(String publicPath)
	{
		this.publicPath = publicPath;
	}

	/**
	 * @return whether SSL is used
	 */
	public boolean isSecure()
	{
		return secure;
	}

	/**
	 * @param useSSL whether to use SSL
	 */
	public void setSecure(boolean useSSL)
	{
		// The parameter is named useSSL, but the bean property is secure, taken from isSecure and
		// setSecure.
		this.secure = useSSL;
	}

	/**
	 * @return the id
	 */
	public String getId()
	{
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id)
	{
		this.id = id;
	}

	/**
	 * @return the active
	 */
	public boolean isActive()
	{
		return active;
	}

	/**
	 * @param active the active to set
	 */
	public void setActive(boolean active)
	{
		this.active = active;
	}

	/**
	 * @return the journalDSN
	 */
	public boolean isJournalDSN()
	{
		return journalDSN;
	}

	/**
	 * @param journalDSN the journalDSN to set
	 */
	public void setJournalDSN(boolean journalDSN)
	{
		this.journalDSN = journalDSN;
	}

	/**
	 * @return the backupAuthenticatorId
	 */
	public String getBackupAuthenticatorId()
	{
		return backupAuthenticatorId;
	}

	/**
	 * @param archiveAuthenticatorId the backupAuthenticatorId to set
	 */
	public void setBackupAuthenticatorId(String archiveAuthenticatorId)
	{
		// The parameter is named archiveAuthenticatorId, but the bean property is
		// backupAuthenticatorId.
		this.backupAuthenticatorId = archiveAuthenticatorId;
	}

	/**
	 * @return the formBasedAuth
	 */
	public boolean isFormBasedAuth()
	{
		return formBasedAuth;
	}

	/**
	 * @param formBasedAuth the formBasedAuth to set
	 */
	public void setFormBasedAuth(boolean formBasedAuth)
	{
		this.formBasedAuth = formBasedAuth;
	}

	/**
	 * @return the formBasedAuthUri
	 */
	public String getFormBasedAuthUri()
	{
		return formBasedAuthUri;
	}

	/**
	 * @param formBasedAuthUri the formBasedAuthUri to set
	 */
	public void setFormBasedAuthUri(String formBasedAuthUri)
	{
		this.formBasedAuthUri = formBasedAuthUri;
	}

	/**
	 * @return the mailServerTypeId
	 */
	public String getMailServerTypeId()
	{
		return mailServerTypeId;
	}

	/**
	 * @param mailServerTypeId the mailServerTypeId to set
	 */
	public void setMailServerTypeId(String mailServerTypeId)
	{
		this.mailServerTypeId = mailServerTypeId;
	}

	/**
	 * active, journalDSN and formBasedAuth are cleared so that an unticked box means false. secure
	 * is not cleared, so it keeps its earlier value whenever the request carries none for it.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request)
	{
		super.reset(mapping,request);
		active = false;
		journalDSN = false;
		formBasedAuth = false;
	}
	
	
}
