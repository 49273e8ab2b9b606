package com.fenmeto.everymail.journal.web.form;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

public class SQLExecuteForm extends BaseForm
{
	private static final long serialVersionUID = 8133522662924901932L;
	private String query;
	private String txtQuery;
	/**
	 * These are starting values for a new form. reset clears backupBefore, so after a submit it is
	 * true only if its box was ticked, while maxResults keeps 50 until a request sends another
	 * number.
	 */
	private int maxResults = 50;
	private boolean backupBefore = true;
	
	/**
	 * @return the query
	 */
	public String getQuery()
	{
		return query;
	}
	/**
	 * @param query the query to set
	 */
	public void setQuery(String query)
	{
		this.query = query;
	}
	/**
	 * @return the maxResults
	 */
	public int getMaxResults()
	{
		return maxResults;
	}
	/**
	 * @param maxResults the maxResults to set
	 */
	public void setMaxResults(int maxResults)
	{
		this.maxResults = maxResults;
	}
	/**
	 * @return the backupBefore
	 */
	public boolean isBackupBefore()
	{
		return backupBefore;
	}
	/**
	 * @param backupBefore the backupBefore to set
	 */
	public void setBackupBefore(boolean backupBefore)
	{
		this.backupBefore = backupBefore;
	}
	/**
	 * @return the txtQuery
	 */
	public String getTxtQuery()
	{
		return txtQuery;
	}
	/**
	 * @param txtQuery the txtQuery to set
	 */
	public void setTxtQuery(String txtQuery)
	{
		this.txtQuery = txtQuery;
	}
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request)
	{
		super.reset(mapping,request);
		backupBefore = false;		
	}	
}
