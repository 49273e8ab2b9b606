package com.fenmeto.everymail.journal.web.form;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * The public folder path and active flag of every mail server, in parallel arrays indexed by server
 * position. It is kept in the session, and reset clears the flags in place so unticked indexed
 * checkboxes read as false.
 */
public class PublicFolderForm extends BaseForm
{
	private static final long serialVersionUID = 773366455975575890L;

	private String[] serverIds;
	private String[] path;
	private boolean[] actives;

	public String[] getServerIds()
	{
		return serverIds;
	}

	public void setServerIds(String[] serverIds)
	{
		this.serverIds = serverIds;
	}

	public String[] getPath()
	{
		return path;
	}

	public void setPath(String[] path)
	{
		this.path = path;
	}

	public boolean[] getActives()
	{
		return actives;
	}

	public void setActives(boolean[] actives)
	{
		this.actives = actives;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request)
	{
		super.reset(mapping, request);
		if (actives != null)
			for (int i = 0; i < actives.length; i++)
				actives[i] = false;
	}
}
