/*
 * Holds the settings of one import source as a Struts form bean: an id, a name, a folder path, an
 * owner mailbox id, a month count and six boolean options, each read and written through a plain
 * getter and setter. Struts calls reset before it fills the bean from request parameters, so reset
 * clears every boolean to false and only options present in the request become true again.
 */
package com.fenmeto.everymail.journal.web.form;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

public class ImportSourceForm extends BaseForm
{
	private static final long serialVersionUID = 1398686483481465450L;
	/**
	 * The id, name and owner mailbox id start as null, and reset does not clear them, so they keep
	 * their values until a setter replaces them.
	 */
	private String id;
	private String name;
	private String folderPath;
	/**
	 * These initializers, three false and three true, are what a new instance holds only until
	 * reset first runs; after that, every flag is false until the request sets it.
	 */
	private boolean includeSubFolders=false;
	private boolean companyEmailOnly=true;
	private boolean includeNDRs=false;
	private boolean purgeFilesAfterTransfer=true;
	private boolean purgeIgnoredFilesAfterTransfer=true;
	private boolean collectUnknownMessages=false;
	/**
	 * With no initializer this is 0 until set, and reset leaves it unchanged.
	 */
	private int oldestSentMonths;
	private String ownerMailboxId;
	/**
	 * @return folderPath
	 */
	public String getFolderPath()
	{
		return folderPath;
	}
	/**
	 * @param folderPath
	 */
	public void setFolderPath(String folderPath)
	{
		this.folderPath = folderPath;
	}
	/**
	 * @return companyEmailOnly
	 */
	public boolean isCompanyEmailOnly()
	{
		return companyEmailOnly;
	}
	/**
	 * @param companyEmailOnly
	 */
	public void setCompanyEmailOnly(boolean companyEmailOnly)
	{
		this.companyEmailOnly = companyEmailOnly;
	}
	/**
	 * @return includeNDRs
	 */
	public boolean isIncludeNDRs()
	{
		return includeNDRs;
	}
	/**
	 * @param includeNDRs
	 */
	public void setIncludeNDRs(boolean includeNDRs)
	{
		this.includeNDRs = includeNDRs;
	}
	/**
	 * @return includeSubFolders
	 */
	public boolean isIncludeSubFolders()
	{
		return includeSubFolders;
	}
	/**
	 * @param includeSubFolders
	 */
	public void setIncludeSubFolders(boolean includeSubFolders)
	{
		this.includeSubFolders = includeSubFolders;
	}
	/**
	 * @return oldestSentMonths
	 */
	public int getOldestSentMonths()
	{
		return oldestSentMonths;
	}
	/**
	 * @param oldestSentMonths
	 */
	public void setOldestSentMonths(int oldestSentMonths)
	{
		this.oldestSentMonths = oldestSentMonths;
	}
	/**
	 * @return purgeFilesAfterTransfer
	 */
	public boolean isPurgeFilesAfterTransfer()
	{
		return purgeFilesAfterTransfer;
	}
	/**
	 * @param purgeFilesAfterTransfer
	 */
	public void setPurgeFilesAfterTransfer(boolean purgeFilesAfterTransfer)
	{
		this.purgeFilesAfterTransfer = purgeFilesAfterTransfer;
	}
	/**
	 * @return collectUnknownMessages
	 */
	public boolean isCollectUnknownMessages()
	{
		return collectUnknownMessages;
	}
	/**
	 * @param collectUnknownMessages
	 */
	public void setCollectUnknownMessages(boolean collectUnknownMessages)
	{
		this.collectUnknownMessages = collectUnknownMessages;
	}
	/**
	 * @return purgeIgnoredFilesAfterTransfer
	 */
	public boolean isPurgeIgnoredFilesAfterTransfer()
	{
		return purgeIgnoredFilesAfterTransfer;
	}
	/**
	 * @param purgeIgnoredFilesAfterTransfer
	 */
	public void setPurgeIgnoredFilesAfterTransfer(
			boolean purgeIgnoredFilesAfterTransfer)
	{
		this.purgeIgnoredFilesAfterTransfer = purgeIgnoredFilesAfterTransfer;
	}
	
	public String getOwnerMailboxId()
	{
		return ownerMailboxId;
	}
	public void setOwnerMailboxId(String ownerMailboxId)
	{
		this.ownerMailboxId = ownerMailboxId;
	}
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
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request)
	{
		super.reset(mapping,request);
		includeSubFolders=false;
		// This is cleared even though its initializer is true, because an unchecked checkbox sends
		// no parameter. For example, if a user unticks this box on a form that showed true, the
		// request carries no value for it, so without this line it would stay true.
		companyEmailOnly=false;
		includeNDRs=false;
		purgeFilesAfterTransfer=false;
		purgeIgnoredFilesAfterTransfer=false;
		collectUnknownMessages=false;
	}
}
