/*
 * Gathers the email domains that count as customer domains. Local domains are collected from every
 * mail server's domain set. Remote domains come from GlobalService for the archive server. Each
 * set is kept in a static TTLCache shared by all instances, under the keys LOCAL and REMOTE.
 * getAllCustomerDomains unions the two sets, and isCustomerAddress checks an address's domain
 * against that union.
 */
package com.fenmeto.everymail.journal.web.model;

import com.fenmeto.cache.TTLCache;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.ArchiveServer;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.mail.MailUtility;
import com.fenmeto.util.EmptyUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.Session;

public class CustomerService extends ServiceBase
{
	static TTLCache<Set<String>> domainCache = new TTLCache<Set<String>>( 20 ); 
	static String LOCAL = "LOCAL";
	static String REMOTE = "REMOTE";
	/**
	 * 1000 * 60 * 5 = 300,000, used as the time-to-live for each cached domain set.
	 */
	static long DEFAULT_TTL = 1000 * 60 * 5;
	
	public Set<String> getAllCustomerDomains( Session session )
		throws ServiceException
	{
		return getAllCustomerDomains( session, false );
	}
	
	public Set<String> getLocalCustomerDomains( Session session )
		throws ServiceException
	{
		return getLocalCustomerDomains( session, false );
	}
	
	public Set<String> getRemoteCustomerDomains( Session session )
		throws ServiceException
	{
		return getRemoteCustomerDomains( session, false );
	}
	
	public Set<String> getAllCustomerDomains( Session session, boolean forceFetch )
		throws ServiceException
	{
		// A new set is built on every call, so adding to the result does not change the cached
		// sets.
		Set<String> all = new HashSet<String>();
		Set<String> local = getLocalCustomerDomains( session, forceFetch );
		Set<String> remote = getRemoteCustomerDomains( session, forceFetch );
		
		if( !EmptyUtil.isEmpty( local ) )
			all.addAll( local );
		
		if( !EmptyUtil.isEmpty( remote ) )
			all.addAll( remote );
		
		return all;
	}
	
	/*
	 * Main entry point for accessing customer domains. From here, all domains are cached.
	 */
	public Set<String> getLocalCustomerDomains( Session session, boolean forceFetch )
		throws ServiceException
	{
		Set<String> domains = null;
    	
		// forceFetch skips only the cache read. The freshly fetched set is still written back to
		// the cache, which refreshes the cache for later callers.
		if( !forceFetch )
		{
			domains = domainCache.get( LOCAL );
		}
    	
		if( domains == null )
		{
			domains = fetchLocalDomains( session );
			domainCache.put( LOCAL, domains, DEFAULT_TTL );
		}
    	
		return domains;
	}
	
	public Set<String> getRemoteCustomerDomains( Session session, boolean forceFetch )
		throws ServiceException
	{
		Set<String> domains = null;
    	
		if( !forceFetch )
		{
			domains = domainCache.get( REMOTE );
		}
    	
		if( domains == null )
		{
			domains = fetchRemoteDomains( session );
			domainCache.put( REMOTE, domains, DEFAULT_TTL );
		}
    	
		return domains;
	}
	
	private Set<String> fetchRemoteDomains( Session session )
		throws ServiceException
	{
		ArchiveServerService archiveServerService = ServiceLocator.locate(ArchiveServerService.class);
		GlobalService globalService = ServiceLocator.locate(GlobalService.class);
		
		ArchiveServer archiveServer = archiveServerService.loadArchiveServer( session );
		// The same archive server is passed as both server arguments.
		return globalService.getGlobalDomainList( session, archiveServer, archiveServer );
	}
	
	private Set<String> fetchLocalDomains( Session session )
		throws ServiceException
	{
		Set<String> domains = new HashSet<String>();
		MailServerService service = ServiceLocator.locate(MailServerService.class);
		List<MailServer> servers = service.listAll( session );
		if( !EmptyUtil.isEmpty( servers ) )
		{
			Set<String> serverDomains = null;
			for( MailServer server : servers )
			{
				// Servers with a null domain set are skipped. Duplicate domains across servers
				// collapse in the HashSet.
				serverDomains = server.getEmailDomainSet();
				if( serverDomains != null )
					domains.addAll( serverDomains );
			}
			
			return domains;
		}
		
		return domains;
	}
	
	public boolean isCustomerAddress( Session session, String address )
		throws ServiceException
	{
		Set<String> domains = getAllCustomerDomains( session );
		String domain = MailUtility.getDomainFromAddress( address );
		
		// HashSet.contains compares exactly, so a match depends on the cached domains being in the
		// same form that getDomainFromAddress returns.
		return domains.contains( domain );
	}
}
