package com.fenmeto.everymail.journal.web.form;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

public class MailServerJournalForm extends BaseForm
{

	private static final long serialVersionUID = -2413437648716760707L;
	private String id;
	private String archiveUser;
	private String archivePass;
	private String journalUser;
	private String journalPass;
	private String journalMailbox;
	/**
	 * journalDelete starts true on a new form, but reset clears it. After a submit it is true only
	 * if its box was ticked.
	 */
	private boolean journalDelete = true;
	/**
	 * internalOnly is text, not a boolean, so reset leaves it alone. It holds the string "true"
	 * until a request sends other text.
	 */
	private String internalOnly = "true";
	private String journalAuthenticatorId;
	private String emailDomains;
	
	/**
	 * @return the archivePass
	 */
	public String getArchivePass()
	{
		return archivePass;
	}

	/**
	 * @param archivePass the archivePass to set
	 */
	public void setArchivePass(String archivePass)
	{
		this.archivePass = archivePass;
	}

	/**
	 * @return the archiveUser
	 */
	public String getArchiveUser()
	{
		return archiveUser;
	}

	/**
	 * @param archiveUser the archiveUser to set
	 */
	public void setArchiveUser(String archiveUser)
	{
		this.archiveUser = archiveUser;
	}

	/**
	 * @return the journalMailbox
	 */
	public String getJournalMailbox()
	{
		return journalMailbox;
	}

	/**
	 * @param journalMailbox the journalMailbox to set
	 */
	public void setJournalMailbox(String journalMailbox)
	{
		this.journalMailbox = journalMailbox;
	}

	/**
	 * @return the journalPass
	 */
	public String getJournalPass()
	{
		return journalPass;
	}

	/**
	 * @param journalPass the journalPass to set
	 */
	public void setJournalPass(String journalPass)
	{
		this.journalPass = journalPass;
	}

	/**
	 * @return the journalUser
	 */
	public String getJournalUser()
	{
		return journalUser;
	}

	/**
	 * @param journalUser the journalUser to set
	 */
	public void setJournalUser(String journalUser)
	{
		this.journalUser = journalUser;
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
	 * @return the journalDelete
	 */
	public boolean isJournalDelete()
	{
		return journalDelete;
	}

	/**
	 * @param journalDelete the journalDelete to set
	 */
	public void setJournalDelete(boolean journalDelete)
	{
		this.journalDelete = journalDelete;
	}

	/**
	 * @return the emailDomains
	 */
	public String getEmailDomains()
	{
		return emailDomains;
	}

	/**
	 * @param emailDomains the emailDomains to set
	 */
	public void setEmailDomains(String emailDomains)
	{
		this.emailDomains = emailDomains;
	}

	/**
	 * @return the journalAuthenticatorId
	 */
	public String getJournalAuthenticatorId()
	{
		return journalAuthenticatorId;
	}

	/**
	 * @param journalAuthenticatorId the journalAuthenticatorId to set
	 */
	public void setJournalAuthenticatorId(String journalAuthenticatorId)
	{
		this.journalAuthenticatorId = journalAuthenticatorId;
	}

	/**
	 * @return the internalOnly
	 */
	public String getInternalOnly()
	{
		return internalOnly;
	}

	/**
	 * @param internalOnly the internalOnly to set
	 */
	public void setInternalOnly(String internalOnly)
	{
		this.internalOnly = internalOnly;
	}

	/**
	 * journalDelete is the only flag cleared. Every other property, internalOnly included, keeps
	 * its value unless the request sends one.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request)
	{
		super.reset(mapping,request);
		journalDelete=false;
	}	
	
}
