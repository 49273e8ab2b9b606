package com.fenmeto.everymail.journal.payload.payload.result;

import java.io.Serializable;
import java.util.Date;

/**
 * A system message published by the archive server, returned by the check command.
 */
public class SystemMessageResult implements Serializable
{
	private static final long serialVersionUID = 2190784414893236641L;

	/**
	 * Importance of a system message; its name is what the client stores and compares.
	 */
	public enum Importance
	{
		LOW, HIGH, CRITICAL
	}

	private int id;
	private String summary;
	private String message;
	private Date dateRecorded;
	private Importance importance;

	public SystemMessageResult()
	{
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getSummary()
	{
		return summary;
	}

	public void setSummary(String summary)
	{
		this.summary = summary;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public Date getDateRecorded()
	{
		return dateRecorded;
	}

	public void setDateRecorded(Date dateRecorded)
	{
		this.dateRecorded = dateRecorded;
	}

	public Importance getImportance()
	{
		return importance;
	}

	public void setImportance(Importance importance)
	{
		this.importance = importance;
	}
}
