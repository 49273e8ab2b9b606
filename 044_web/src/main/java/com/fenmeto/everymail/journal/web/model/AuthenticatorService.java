/*
 * Looks up domain authenticators by id, given as a String or an Integer, and lists the
 * authenticators that no server references.
 */
package com.fenmeto.everymail.journal.web.model;

import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.web.domain.DomainAuthenticator;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

public class AuthenticatorService extends ServiceBase
{
	public DomainAuthenticator load( Session session, String id )
		throws ServiceException
	{
		// Integer.parseInt throws NumberFormatException for non-numeric text such as "abc", and
		// also for null.
		return super.load( session, Integer.parseInt( id ), DomainAuthenticator.class );
	}
	
	public DomainAuthenticator load( Session session, Integer id )
		throws ServiceException
	{
		return super.load( session, id, DomainAuthenticator.class );
	}
	
	@SuppressWarnings("unchecked")
	public List<DomainAuthenticator> listUnusedAuthenticators( Session session )
		throws ServiceException
	{
		// An authenticator is kept only if it is not a mail server's journal authenticator, not a
		// mail server's backup authenticator, and not an LDAP server's domain authenticator. A
		// reference in any one of these excludes it.
		String hql = ""
			+ "select da"
			+ " from DomainAuthenticator da"
			+ " where da not in (select da"
			+ " from MailServer s inner join s.journalAuthenticator da)"
			+ " and da not in (select da"
			+ " from MailServer s inner join s.backupAuthenticator da)"
			+ " and da not in (select da"
			+ " from LdapServer s inner join s.domainAuthenticator da)";
		Query q = session.createQuery( hql );
		return q.list();
	}
}
