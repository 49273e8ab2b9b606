package com.fenmeto.everymail.journal.web.adapter.ldap.generic;

import com.fenmeto.everymail.journal.web.bean.LdapServerFormBean;

/**
 * A directory host given by hand (host, port and root path), as the LDAP authentication check
 * builds it. It is the form bean's ILdapHost; the root path is its DN, the search base.
 */
public class GenericLdapHost extends LdapServerFormBean
{
	private static final long serialVersionUID = 1L;

	public void setRootPath(String rootPath)
	{
		setDN(rootPath);
	}
}
