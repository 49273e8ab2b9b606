/*
 * Loads the Admin record by querying all Admin rows and passing the query to
 * HibernateUtils.getUniqueResult, which decides the result when there are zero rows or several.
 */
package com.fenmeto.everymail.journal.web.model;

import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.util.HibernateUtils;

import org.hibernate.Query;
import org.hibernate.Session;

public class AdminService
	extends ServiceBase
{
	public Admin loadAdmin( Session session )
	{
		Admin admin = null;
		
		String hql = "from Admin a";
		Query query = session.createQuery( hql );
		
		admin = (Admin)HibernateUtils.getUniqueResult( query );
		
		return admin;
	}
}
