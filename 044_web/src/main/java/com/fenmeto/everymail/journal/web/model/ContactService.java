/*
 * Queries Contact rows scoped to one mailbox, either by email address or by the transfer flag.
 * loadByAddress builds on listByAddress and reduces the list to a single contact.
 */
package com.fenmeto.everymail.journal.web.model;

import com.fenmeto.everymail.journal.web.domain.Contact;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.util.EmptyUtil;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

public class ContactService
	extends ServiceBase
{
	static Logger logger = Logger.getLogger( MailboxService.class );
	
	public Contact loadByAddress( Session session,
		Mailbox mailbox, String address )
	{
		Contact contact = null;
		List results = listByAddress( session, mailbox, address );
		if( !EmptyUtil.isEmpty( results ) )
		{
			contact = (Contact) results.get( 0 );
			// When several contacts share the address, the first row is used and a warning is
			// logged. No ordering is specified in the query, so which row comes first is up to the
			// database.
			if( results.size() > 1 )
			{
				logger.warn( new StringBuilder( "Multiple contact results returned for address [" )
					.append( address ).append( "] in mailbox [" )
					.append( mailbox.getIdAsString() ).append( "].  Defaulting to first result [" )
					.append( contact.getDisplayName() ).append( "]" ).toString() );
			}
		}
		return contact;
	}
	
	@SuppressWarnings("unchecked")
	public List<Contact> listByAddress( Session session,
		Mailbox mailbox, String address )
	{
		String hql = "select distinct c from Contact as c"
			+ " where c.emailAddress=:address and c.mailbox.id=:mailboxId";
		
		Query query = session.createQuery( hql );
		// The address is lowercased before matching, so only stored addresses that are lowercase
		// will match. A null address throws here.
		query.setString( "address", address.toLowerCase() );
		query.setInteger( "mailboxId", mailbox.getIdAsInt() );
		
		return query.list();
	}
	
	@SuppressWarnings("unchecked")
	public List<Contact> listContactsForTransfer( Session session, Mailbox mailbox )
	{
		String hql = "select distinct c from Contact as c"
			+ " where c.transfer=1 and c.mailbox.id=:mailboxId";
		
		Query query = session.createQuery( hql );
		query.setInteger( "mailboxId", mailbox.getIdAsInt() );
		
		return query.list();
	}
}
