/*
 * Reads archive server and transfer protocol records, and seeds a default server when none exists.
 * createDefaultServer first looks for the server with id 1. If that server is absent, it reuses or
 * creates the HTTPS protocol, saves a new inactive server on port 8083 with entry /service,
 * attaches a default transfer schedule from TransferService, and logs a warning.
 */
package com.fenmeto.everymail.journal.web.model;

import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.ArchiveServer;
import com.fenmeto.everymail.journal.web.domain.TransferProtocol;
import com.fenmeto.everymail.journal.web.transfer.adapter.HTTPSTransferAdapter;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

public class ArchiveServerService extends ServiceBase
{
	@SuppressWarnings("unchecked")
	public List<ArchiveServer> listAll( Session session )
		throws ServiceException
	{
		String hql = "from ArchiveServer";
		Query query = session.createQuery( hql );
		
		return query.list();
	}
	
	public ArchiveServer loadArchiveServer( Session session )
	{
		// The archive server is fixed at id 1, and createDefaultServer treats a null result as "no
		// server yet".
		ArchiveServer server = load( session, 1, ArchiveServer.class );
		return server;
	}
	
	public ArchiveServer createDefaultServer( Session session )
		throws ServiceException
	{
		ArchiveServer server = loadArchiveServer( session );
		if( server == null )
		{
			// We must create both the transfer protocol and the archive server.
			TransferProtocol protocol = load( session, "HTTPS", TransferProtocol.class );
			// The HTTPS protocol is created only when no protocol with that id exists, so seeding
			// a second time adds no duplicate. It is saved before the server that references it.
			if( protocol == null )
			{
				protocol = new TransferProtocol();
				protocol.setId( "HTTPS" );
				protocol.setAdapter( HTTPSTransferAdapter.class.getName() );
				
				DBService.save( session, protocol );
			}
			
			server = new ArchiveServer();
			server.setId( 1 );
			server.setActive( false );
			server.setName( "Default Archive Server" );
			server.setPort( 8083 );
			server.setEntry( "/service" );
			server.setProtocol( protocol );
			DBService.save( session, server );
			
			// Must create the default schedule for this new archiveserver.
			TransferService transferService = ServiceLocator.locate(TransferService.class);
			// The schedule is requested only after the server has been saved, because it is built
			// from that server.
			server.setTransferSchedule( transferService.createDefaultSchedule( session, server ) );
			
			LogService.writeWarning( new StringBuilder( "Auto created server record [" )
				.append( server.getName() ).append( "] because none were found" ).toString() );
		}
		
		return server;
	}
	
	public TransferProtocol loadProtocol( Session session, String id )
	{
		return load( session, id, TransferProtocol.class );
	}
}
