package com.fenmeto.everymail.journal.web.form;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

public class JournalingForm extends BaseForm
{
	private static final long serialVersionUID = -9108628181304508936L;
	/**
	 * Each property is an array, so one submit can carry a value for every row of the page.
	 */
	private boolean[] actives;
	private boolean[] envelopes;
	private boolean[] purges;
	private boolean[] internalOnlys;
	private String[] serverIds;
	private String[] journal;
	private String[] journalAuthenticatorIds;
	private String[] emailDomains;
	
	/**
	 * @return the actives
	 */
	public boolean[] getActives()
	{
		return actives;
	}

	/**
	 * @param active the actives to set
	 */
	public void setActives(boolean[] active)
	{
		this.actives = active;
	}

	/**
	 * @return the journal
	 */
	public String[] getJournal()
	{
		return journal;
	}

	/**
	 * @param journal the journal to set
	 */
	public void setJournal(String[] journal)
	{
		this.journal = journal;
	}

	/**
	 * @return the serverIds
	 */
	public String[] getServerIds()
	{
		return serverIds;
	}

	/**
	 * @param serverIds the serverIds to set
	 */
	public void setServerIds(String[] serverIds)
	{
		this.serverIds = serverIds;
	}

	/**
	 * @return the journalAuthenticatorIds
	 */
	public String[] getJournalAuthenticatorIds()
	{
		return journalAuthenticatorIds;
	}

	/**
	 * @param journalAuthenticatorIds the journalAuthenticatorIds to set
	 */
	public void setJournalAuthenticatorIds(
			String[] journalAuthenticatorIds)
	{
		this.journalAuthenticatorIds = journalAuthenticatorIds;
	}

	/**
	 * @return the envelopes
	 */
	public boolean[] getEnvelopes()
	{
		return envelopes;
	}

	/**
	 * @param envelopes the envelopes to set
	 */
	public void setEnvelopes(boolean[] envelopes)
	{
		this.envelopes = envelopes;
	}

	/**
	 * @return the purges
	 */
	public boolean[] getPurges()
	{
		return purges;
	}

	/**
	 * @param purges the purges to set
	 */
	public void setPurges(boolean[] purges)
	{
		this.purges = purges;
	}

	/**
	 * @return the internalOnlys
	 */
	public boolean[] getInternalOnlys()
	{
		return internalOnlys;
	}

	/**
	 * @param internalOnlys the internalOnlys to set
	 */
	public void setInternalOnlys(boolean[] internalOnlys)
	{
		this.internalOnlys = internalOnlys;
	}

	/**
	 * @return the emailDomains
	 */
	public String[] getEmailDomains()
	{
		return emailDomains;
	}

	/**
	 * @param emailDomains the emailDomains to set
	 */
	public void setEmailDomains(String[] emailDomains)
	{
		this.emailDomains = emailDomains;
	}

	/**
	 * Clears the four flag arrays in place so unticked indexed checkboxes read as false. Null
	 * arrays are skipped, lengths are kept, and the String arrays are left untouched. BaseForm's
	 * reset is not called here, unlike in the other forms.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request)
	{
		if (this.actives!=null)
			for (int i=0;i<this.actives.length;i++)
				this.actives[i]=false;
		if (this.envelopes!=null)
			for (int i=0;i<this.envelopes.length;i++)
				this.envelopes[i]=false;
		if (this.purges!=null)
			for (int i=0;i<this.purges.length;i++)
				this.purges[i]=false;
		if (this.internalOnlys!=null)
			for (int i=0;i<this.internalOnlys.length;i++)
				this.internalOnlys[i]=false;
	}
}
