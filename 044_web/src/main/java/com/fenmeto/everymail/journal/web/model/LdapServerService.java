package com.fenmeto.everymail.journal.web.model;

import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.LdapProtocol;
import com.fenmeto.everymail.journal.web.domain.LdapServer;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizer;
import com.fenmeto.everymail.journal.web.synchronize.LdapSynchronizer;
import com.fenmeto.everymail.journal.web.synchronize.callback.LdapSynchronizerCallback;
import com.fenmeto.everymail.journal.web.synchronize.factory.LdapSynchronizerFactory;
import com.fenmeto.util.EmptyUtil;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Service methods for LdapServer records, all working in the Hibernate session passed in by the
 * caller.
 */
public class LdapServerService extends ServiceBase {

	// Logger
	static Logger logger = Logger.getLogger(LdapServerService.class);
	
	/**
	 * Loads a server by its unique Id
	 * 
	 * @param session
	 * 			The Hibernate Session
	 * @param id
	 * 			The object id
	 * @return
	 * 			The Server
	 */
	public LdapServer load(Session session, Integer id) {
		return load(session, id, LdapServer.class);
	}
	
	/**
	 * Convenience method that parses the Id from a string and loads the server
	 * @see #load(Session, Integer)
	 * 
	 * @param session
	 * 			The Hibernate Session
	 * @param id
	 * 			The object id
	 * @return
	 * 			The Server
	 */
	public LdapServer load(Session session, String id) {
		// A null or non-numeric id throws NumberFormatException.
		return load(session, Integer.valueOf(id), LdapServer.class);
	}
	
	/**
	 * Loads the LdapServer for the mailserver.
	 * 
	 * @param session
	 * 			The Hibernate Session
	 * @param server
	 * 			The MailServer
	 * @return
	 * 	The LdapServer for the MailServer, otherwise returns <code>Null</code>
	 * 
	 * @see #loadForMailServer(Session, Integer)
	 */
	public LdapServer loadForMailServer(Session session, MailServer server) {
		return loadForMailServer(
			session, 
			Integer.valueOf(server.getIdAsInt())
		);
	}
	
	/**
	 * Loads the LdapServer for the mailserver.  If more than one is found,
	 * a warning is logged and the first one is returned.
	 * 
	 * @param session
	 * 			The Hibernate Session
	 * @param id
	 * 			The MailServer ID
	 * @return
	 * 	The LdapServer for the MailServer, otherwise returns <code>Null</code>
	 */
	public LdapServer loadForMailServer(Session session, Integer id) {
		
		String hql = "from LdapServer where mailServer.id = :id";
		Query query = session.createQuery(hql);
		query.setInteger("id", id);
		
		@SuppressWarnings("rawtypes")
		List results = query.list();
		
		// The query has no ordering, so which record counts as first is not fixed when there are
		// several.
		if (results.size() > 1) {
			
			// This should not happen.  But if it does, the user will be warned
			// and we return a result
			logger.warn(
				new StringBuilder("More than one LdapServer found for MailServer [")
					.append(id)
					.append("].  This is not allowed!")
					.toString()
			);
			return (LdapServer) results.get(0);
			
		} else if (results.size() > 0) {
			return (LdapServer) results.get(0); 
		}
		
		return null;
	}
	
	/**
	 * This method creates a default Ldap server and persists it, returning
	 * it.  This does not do any checks for existing servers first.
	 * 
	 * @param session
	 * 			The Hibernate Session
	 * @return
	 * 			The Default LDAP server
	 */
	public LdapServer createDefaultServer(Session session) {
		
		// The server is created inactive, and no host or mail server is set here. 389 is the
		// standard LDAP port.
		LdapServer server = new LdapServer();
		// Deactivate by default
		server.setActive(false);
		server.setName("Default Directory Server");
		server.setPort(389);
		
		// The record is saved before the warning, so the logged record already exists.
		DBService.save(session, server);
		
		LogService.writeWarning(
			new StringBuilder("Auto created server record [")
				.append(server.getName())
				.append("] because none were found").toString()
		);
		
		return server;
	}
	
	/**
	 * Loads the protocol by its primary Id
	 * 
	 * @param session
	 * 			The Hibernate Session
	 * @param protocolId
	 * 			The PK for the protocol
	 * @return
	 * 			<code>LdapProtocol</code> being the protocol given the id
	 */
	public LdapProtocol loadProtocol(Session session, String protocolId) {
		return load(session, protocolId, LdapProtocol.class);
	}
	
	/**
	 * Lists all servers
	 * 
	 * @param session
	 * 			The Hibernate Session
	 * @return
	 * 			All LdapServers
	 * @throws ServiceException
	 */
	public List<LdapServer> listAll(Session session) throws ServiceException {
		
		String hql = "from LdapServer";
		Query query = session.createQuery(hql);
		return query.list();
	}
	
	/**
	 * Lists all servers by active state
	 * 
	 * @param session
	 * 			The Hibernate Session
	 * @param isEnabled
	 * 			The active state to match
	 * @return
	 * 			The LdapServers with the given active state
	 * @throws ServiceException
	 */
	public List<LdapServer> listEnabled(Session session, boolean isEnabled) throws ServiceException {
		
		String hql = "from LdapServer where active = :active";
		Query query = session.createQuery(hql);
		query.setBoolean("active", isEnabled);
		
		return query.list();
	}
	
	/**
	 * Deletes a server from the database.  If any mailboxes are found to
	 * reference the server, those Mailboxes have their synchronization
	 * state set to false.
	 * 
	 * @param session
	 * 			The Hibernate Session
	 * @param id
	 * 			The LdapServer id to delete
	 * @return
	 * 			The deleted server
	 */
	public LdapServer deleteServer(Session session, Integer id) {
		
		// session.get returns null for an unknown id, in which case nothing is deleted and null is
		// returned.
		LdapServer server = (LdapServer) session.get(LdapServer.class, id);
		if (server != null) {
			
			// Deal with any mailboxes and reset them to account for FK
			// removal
			List<Mailbox> boxes = server.getMailboxes();
			if (!EmptyUtil.isEmpty(boxes)) {
				
				// The changes are written when the session flushes, together with the delete.
				for (Mailbox mailbox : boxes) {
					// Reset and set sync to false to flag as a normal mailbox again
					mailbox.setSync(false);
					mailbox.setLdapServer(null);
				}
			}

			// Nothing is committed here; the delete takes effect within the caller's transaction.
			session.delete(server);
		}
		
		return server;
	}
	
	/**
	 * Starts the synchronizer for Ldap.
	 * 
	 * @param session
	 * 			The Hibernate session to use
	 * @return
	 * 			The started synchronizer
	 * @throws ServiceException
	 */
	public ISynchronizer startLdapSynchronizer(Session session) throws ServiceException {
		
		SynchronizerService service = ServiceLocator.locate(SynchronizerService.class);
		return service.startSynchronizer(
			session, 
			LdapSynchronizer.class,
			new LdapSynchronizerCallback(),
			new LdapSynchronizerFactory()
		);
	}
}
