/*
 * Reads and maintains a mail server's persisted Folder and ExcludedFolder records through the
 * Hibernate Session the caller passes in, and reconciles those records with the remote mail store.
 * Lookups are scoped to one mailbox. Most path lookups compare case-insensitively, and the
 * mailStoreId lookup compares exactly. The maintenance jobs run over servers or mailboxes and open
 * MailStore connections through the adapter. Verify sets lost and indexed flags, repair rewrites
 * store ids, absolute relative paths and parent links, dedupe deletes extra copies, and clean
 * deletes rows that have no absolute relative path. When isTransaction is true, each unit of work
 * runs in its own transaction. Path matching relies on getRelativePathFromAbsolute. The class
 * holds no state apart from the static logger.
 */
package com.fenmeto.everymail.journal.web.model;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.adapter.MailStore;
import com.fenmeto.everymail.journal.web.adapter.ews.EwsMailStoreAdapter;
import com.fenmeto.everymail.journal.web.adapter.ews.EwsMailStoreFolder;
import com.fenmeto.everymail.journal.web.adapter.exchange.ExchangeFolderFilter;
import com.fenmeto.everymail.journal.web.cache.ExcludedFolderCache;
import com.fenmeto.everymail.journal.web.domain.ExcludedFolder;
import com.fenmeto.everymail.journal.web.domain.Folder;
import com.fenmeto.everymail.journal.web.domain.GlobalSettings;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.interfaces.IFolder;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreAuthenticator;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreFolder;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreFolderFilter;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreHost;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreSession;
import com.fenmeto.everymail.journal.web.interfaces.IMailbox;
import com.fenmeto.everymail.journal.web.util.HibernateUtils;
import com.fenmeto.util.EmptyUtil;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class FolderService extends ServiceBase {
    /**
     * Shared by every instance; the maintenance jobs log progress, skipped items and per-folder
     * outcomes through it.
     */
    static Logger logger = Logger.getLogger(FolderService.class);


    /**
     *
     * @param session
     * @param mailbox
     * @param path
     * @return
     */
    public Folder loadByPath(Session session, Mailbox mailbox, String path) {
        // Treats the given path as an absolute path, so it behaves exactly like
        // loadByAbsolutePath, including the case-insensitive match.
        return loadByAbsolutePath(session, mailbox, path);
    }

    /**
     *
     * @param session
     * @param mailbox
     * @param absolutePath
     * @return
     */
    public Folder loadByAbsolutePath(Session session, Mailbox mailbox, String absolutePath) {
        // Both sides go through upper(), so "INBOX/Sent" and "Inbox/sent" match. The mailbox id
        // keeps folders of other mailboxes with the same path out of the result.
        String hql = "select f from Folder f where f.mailbox.id=:mailboxId and upper(f.absolutePath)=upper(:path)";
        Query query = session.createQuery(hql);
        query.setInteger("mailboxId", mailbox.getIdAsInt());
        query.setString("path", absolutePath);
        // The helper turns the query into a single row; what it returns for zero rows or for
        // several rows is decided there.
        return (Folder) HibernateUtils.getUniqueResult(query);
    }


    /**
     *
     * @param session
     * @param mailbox
     * @param absoluteRelativePath
     * @return
     */
    public Folder loadByAbsoluteRelativePath(Session session, Mailbox mailbox, String absoluteRelativePath) {
        // absoluteRelativePath holds the value that repair() stores from
        // getRelativePathFromAbsolute, so callers must pass a path built the same way.
        String hql = "select f from Folder f where f.mailbox.id=:mailboxId and upper(f.absoluteRelativePath)=upper(:absoluteRelativePath)";
        Query query = session.createQuery(hql);
        query.setInteger("mailboxId", mailbox.getIdAsInt());
        query.setString("absoluteRelativePath", absoluteRelativePath);
        return (Folder) HibernateUtils.getUniqueResult(query);
    }
    
    /**
     *
     * @param session
     * @param mailbox
     * @param relativePath
     * @return
     */
    public Folder loadByRelativePath(Session session, Mailbox mailbox, String relativePath) {
        // Several local folders can share one relative path. loadByStoreFolder therefore uses the
        // list variant below so that it can tell the matches apart.
        String hql = "select f from Folder f where f.mailbox.id=:mailboxId and upper(f.relativePath)=upper(:path)";
        Query query = session.createQuery(hql);
        query.setInteger("mailboxId", mailbox.getIdAsInt());
        query.setString("path", relativePath);
        return (Folder) HibernateUtils.getUniqueResult(query);
    }
    
    /**
     *
     * @param session
     * @param mailbox
     * @param relativePath
     * @return
     */
    public List<Folder> listByRelativePath(Session session, Mailbox mailbox, String relativePath) {
        // Same case-insensitive filter as loadByRelativePath, but every match is returned.
        // loadByStoreFolder tries this lookup first.
        String hql = "select f from Folder f where f.mailbox.id=:mailboxId and upper(f.relativePath)=upper(:path)";
        Query query = session.createQuery(hql);
        query.setInteger("mailboxId", mailbox.getIdAsInt());
        query.setString("path", relativePath);
        return query.list();
    }
    
    /**
     *
     * @param session
     * @param mailbox
     * @param absolutePath
     * @return
     */
    public List<Folder> listByAbsolutePath(Session session, Mailbox mailbox, String absolutePath) {
        // Used by loadByStoreFolder as the fallback when the relative-path lookup finds nothing.
        String hql = "select f from Folder f where f.mailbox.id=:mailboxId and upper(f.absolutePath)=upper(:path)";
        Query query = session.createQuery(hql);
        query.setInteger("mailboxId", mailbox.getIdAsInt());
        query.setString("path", absolutePath);
        return query.list();
    }
    
    /**
     *
     * @param session
     * @param mailbox
     * @param absoluteRelativePath
     * @return
     */
    public List<Folder> listByAbsoluteRelativePath(Session session, Mailbox mailbox, String absoluteRelativePath) {
        // Used by dedupeFolders to fetch every row of a duplicate group. No order is requested, so
        // the rows come back in whatever order the database gives.
        String hql = "select f from Folder f where f.mailbox.id=:mailboxId and upper(f.absoluteRelativePath)=upper(:absoluteRelativePath)";
        Query query = session.createQuery(hql);
        query.setInteger("mailboxId", mailbox.getIdAsInt());
        query.setString("absoluteRelativePath", absoluteRelativePath);
        return query.list();
    }


    /**
     *
     * @param session
     * @param mailbox
     * @param mailStoreId
     * @return
     */
    public Folder loadByMailStoreId(Session session, Mailbox mailbox, String mailStoreId) {
        // Unlike the path lookups, this compares the store id exactly, with no upper(). repair()
        // writes mailStoreId from the store folder's getId().
        String hql = "select f from Folder f where f.mailbox.id=:mailboxId and f.mailStoreId=:mailStoreId";
        Query query = session.createQuery(hql);
        query.setInteger("mailboxId", mailbox.getIdAsInt());
        query.setString("mailStoreId", mailStoreId);
        return (Folder) HibernateUtils.getUniqueResult(query);
    }
    
    /**
     * 
     * @param folder
     * @return
     */
    public String calculateDisplayPath(final Folder folder) {
    	// Builds the display path by prepending each ancestor's name and a slash. For example, a
    	// folder "Q1" whose parent is "Reports", whose parent is "Inbox", gives
    	// "Inbox/Reports/Q1", with no leading slash.
    	final StringBuffer buffer = new StringBuffer();
    	
    	// Add folder name
    	buffer.append(folder.getName());
    	
    	// Get parent
    	Folder parent = folder.getParent();
    	
    	// General set tree set
    	Set<String> paths = new TreeSet<String>();
    	
    	// Walks up the parent chain until it reaches a folder with no parent or detects a repeated
    	// ancestor.
    	while (parent != null) {
    		// Check for recursive reference; stop gracefully instead of looping forever
    		if (paths.contains(parent.getAbsolutePath())) {
    			logger.warn("Recursive folder loop detected.  Aborting at [" + parent.getAbsolutePath() + "]");
    			break;
    		}
    		
    		// Record paths
    		paths.add(parent.getAbsolutePath());
    		
    		// Insert
    		buffer.insert(0, parent.getName() + "/");
    		
    		// Next
        	parent = parent.getParent();
    	}
    	
    	return buffer.toString();
    }

    /**
     *
     * @param session
     */
    public void bulkDeleteExcludedFolders(Session session) {
        // Runs as one HQL bulk delete of all ExcludedFolder rows of both types. Bulk statements
        // bypass the session, so ExcludedFolder objects already loaded in it are not changed.
        final String hql = "delete ExcludedFolder e";
        final Query q = session.createQuery(hql);
        q.executeUpdate();
    }

    /**
     *
     * @param session
     * @param publicFolderExclusion
     */
    public void bulkDeleteExcludedFolders(Session session, boolean publicFolderExclusion) {
        // Deletes only exclusions whose publicFolderExclusion flag equals the argument, so the
        // other kind survives.
        final String hql = "delete ExcludedFolder e where e.publicFolderExclusion=:publicFolderExclusion";
        final Query q = session.createQuery(hql);
        q.setBoolean("publicFolderExclusion", publicFolderExclusion);
        q.executeUpdate();
    }

    /**
     *
     * @param session
     * @param publicFolderExclusion
     * @return
     */
    public List<ExcludedFolder> listExclusionsByType(Session session, boolean publicFolderExclusion) {
        // Returns the exclusions of one kind, chosen by the publicFolderExclusion flag.
        final String hql = "select f from ExcludedFolder f where f.publicFolderExclusion=:publicFolderExclusion";
        final Query query = session.createQuery(hql);
        query.setBoolean("publicFolderExclusion", publicFolderExclusion);
        return query.list();
    }

    /**
     *
     * @param session
     * @param name
     * @return
     */
    public ExcludedFolder loadByName(Session session, String name) {
        // Matches the exclusion name exactly, with no case folding, unlike the Folder path lookups
        // above.
        final String hql = "select f from ExcludedFolder f where f.name=:name ";
        final Query query = session.createQuery(hql);
        query.setString("name", name);
        return (ExcludedFolder) HibernateUtils.getUniqueResult(query);
    }

    /**
     *
     * @param session
     * @param mailbox
     * @param indexed
     * @return
     */
    public long countIndexedFolders(Session session, Mailbox mailbox, boolean indexed) {
        final String hql = "select count(f.id) from Folder f where f.mailbox.id=:mailboxId and f.indexed=:indexed";
        final Query query = session.createQuery(hql);
        query.setInteger("mailboxId", mailbox.getIdAsInt());
        query.setBoolean("indexed", indexed);
        // The count query returns one Long, which is unboxed here. Counting needs no Folder rows
        // to be loaded.
        return ((Long) HibernateUtils.getUniqueResult(query)).longValue();
    }
    
    /**
     * 
     * @param session
     * @param mailbox
     * @param indexed
     * @param lost
     * @return
     */
    public long countIndexedLostFolders(Session session, Mailbox mailbox, boolean indexed, boolean lost) {
        // Counts one mailbox's folders whose indexed and lost flags both equal the arguments, for
        // example indexed=true and lost=true to count indexed folders missing from the store.
        final String hql = "select count(f.id) from Folder f where f.mailbox.id=:mailboxId and f.indexed=:indexed and f.lost=:lost";
        final Query query = session.createQuery(hql);
        query.setInteger("mailboxId", mailbox.getIdAsInt());
        query.setBoolean("indexed", indexed);
        query.setBoolean("lost", lost);
        return ((Long) HibernateUtils.getUniqueResult(query)).longValue();
    }

    /**
     *
     * @param folder
     * @return
     * @throws ServiceException
     */
    public boolean isFolderExcluded(Folder folder) throws ServiceException {
        // Answers from the ExcludedFolderCache singleton rather than querying ExcludedFolder rows
        // here.
        return ExcludedFolderCache.getInstance().isExcluded(folder);
    }

    /**
     *
     * @param session
     * @param isTransaction
     * @return
     * @throws ServiceException
     */
    public int verifyAllFolders(Session session, boolean isTransaction) throws ServiceException {
        // Adds up the number of folders checked on each active server. A null or empty server list
        // gives 0, and inactive servers are logged and skipped.
        int verified = 0;
        final MailServerService service = ServiceLocator.locate(MailServerService.class);
        final List<MailServer> servers = service.listAll(session);
        if (!EmptyUtil.isEmpty(servers)) {
            for (MailServer server: servers) {
                if (server.isActive()) {
                    verified += verifyFoldersForMailServer(session, server, isTransaction);
                } else
                    logger.info("Skipping folder verification for server [" + server.getHost() + "] as it is diabled");
            }
        }
        return verified;
    }

    /**
     *
     * @param session
     * @param server
     * @param isTransaction
     * @return
     * @throws ServiceException
     */
    public int verifyFoldersForMailServer(Session session, MailServer server, boolean isTransaction) throws ServiceException {
        // Builds one MailStore and backup authenticator per server, then connects to each eligible
        // mailbox's own host in turn, because the adapter resolves a host per mailbox.
        int verified = 0;
        MailStore store;
        try {
            store = new MailStore(server, session);
            IMailStoreAuthenticator auth = store.getAdapter().getBackupAuthenticator(server);
            IMailStoreHost host = null;
            IMailStoreSession iSession = null;
            final List<Mailbox> boxes = server.getMailboxes();
            if (!EmptyUtil.isEmpty(boxes)) {
                for (Mailbox mailbox: boxes) {
                	// Disabled or unavailable mailboxes are passed over without any connection
                	// attempt.
                	if (mailbox.isEnabled() && !mailbox.isUnavailable()) {
	                    try {
	                        host = store.getAdapter().getMailboxHost(server, mailbox);
	                        iSession = store.connect(host, auth);
	                        iSession.setDebug(logger.isDebugEnabled());
	                        // The folder check runs only after the connection to that mailbox's
	                        // host succeeds.
	                        verified += verifyFoldersForMailbox(session, store, mailbox, isTransaction);
	                    } catch (Exception e) {
	                        // A failure in one mailbox is reported and swallowed, so the remaining
	                        // mailboxes are still checked. The failed mailbox adds nothing to the
	                        // count.
	                        ErrorHandler.handleError(e, "Error during folder validation for mailbox [" + mailbox.getEmailAddress() + "]");
	                    } finally {
	                        // Disconnects after each mailbox, whether it succeeded or failed,
	                        // before the next host is connected.
	                        store.disconnect();
	                    }
                	}
                }
            }
        } catch (ExchangeSyncException e) {
            // ExchangeSyncException raised outside the per-mailbox catch, for example while
            // creating the store, getting the authenticator or disconnecting, is rethrown wrapped
            // in ServiceException.
            throw new ServiceException(e);
        }
        return verified;
    }

    /**
     *
     * @param session
     * @param store
     * @param mailbox
     * @param isTransaction
     * @return
     * @throws ServiceException
     */
    public int verifyFoldersForMailbox(Session session, MailStore store, Mailbox mailbox, boolean isTransaction) throws ServiceException {
        // The count includes every folder examined, whether it was found in the store or marked
        // lost.
        int verified = 0;
        Transaction tx = null;
        final List<Folder> boxFolders = mailbox.getFolders();
        if (!EmptyUtil.isEmpty(boxFolders)) {
        	logger.info("Verifying folders for mailbox [" + mailbox.getEmailAddress() + "]");
            String path = null;
            IMailStoreFolder storeFolder = null;
        	// The mailbox's indexed flag is only ever copied as true. Folders of an unindexed
        	// mailbox keep their own indexed value.
        	boolean indexed = mailbox.isIndexed();
            for (Folder folder: boxFolders) {
            	verified++;
            	logger.info("Checking folder [" + folder.getName() + "] with relativePath [" + folder.getRelativePath() + "].");
                // With isTransaction each folder gets its own transaction, so one folder's failure
                // rolls back only that folder.
                if (isTransaction)
                    tx = session.beginTransaction();
                
                // Check our mail store adapter and determine what our absolute path value is
                if (store.getAdapter() instanceof EwsMailStoreAdapter) {
                	path = folder.getMailStoreId();
                } else {
                	path= folder.getAbsolutePath().toLowerCase();
                }
                
                try {
                    storeFolder = store.getFolder(path);
                    // A folder the store returns is no longer lost, and it becomes indexed if the
                    // mailbox is indexed.
                    if (storeFolder != null) {
                        folder.setLost(false);
                        if (indexed)
                        	folder.setIndexed(indexed);
                    } else {
                         // A null result from the store means the folder was not found, so the
                         // local record is flagged lost.
                         logger.warn("Folder [" + folder.getAbsolutePath() + "] does not exist in remote store.  Marking local object as lost...");
                         folder.setLost(true);
                    }
                    
                    if (isTransaction)
                         tx.commit();
                } catch (Exception e) {
                    // Rolls back only a transaction this loop began that is still active. Any
                    // error is then treated like a missing folder.
                    if (isTransaction && tx != null && tx.isActive())
                        tx.rollback();
                    logger.warn("Folder [" + folder.getAbsolutePath() + "] does not exist in remote store.  Marking local object as lost...", e);
                    folder.setLost(true);
                }
            }
        }
        return verified;
    }

    /**
     *
     * @param store
     * @param mailbox
     * @param filter
     * @return
     * @throws ExchangeSyncException
     */
    public Collection<IMailStoreFolder> getStoreFoldersRecurse(MailStore store, IMailbox mailbox, IMailStoreFolderFilter filter) throws ExchangeSyncException {
        // Flattens the mailbox's folder tree into one depth-first list in which each parent comes
        // before its subfolders.
        Collection<IMailStoreFolder> allFolders = new LinkedList<IMailStoreFolder>();
        // The set of visited absolute paths is shared across all top-level folders, so a folder
        // reachable twice is listed once.
        TreeSet<String> pathMap = new TreeSet<String>();
        final Collection<IMailStoreFolder> folders = store.listFolders(mailbox, filter);
        if (!EmptyUtil.isEmpty(folders)) {
            for (IMailStoreFolder folder: folders)
                recurseFolders(folder, allFolders, filter, pathMap);
        }
        return allFolders;
    }

    /**
     *
     * @param session
     * @param mailbox
     * @param folder
     * @return
     * @throws ServiceException
     */
    public Folder loadByStoreFolder(Session session, Mailbox mailbox, IFolder folder) throws ServiceException {
    	// Resolves a store folder to its local record by relative path first, then by absolute
    	// path. When several rows match, it narrows them by the derived relative path.
    	try {
    		// First check for exact relative match
    		List<Folder> relMatches = listByRelativePath(session, mailbox, folder.getRelativePath());
    		
    		// Falls back to the absolute path only when the relative-path lookup returns nothing.
    		if (relMatches == null || relMatches.size() <= 0) {
    			// If no match by relative path, check by absolute path
    			relMatches = listByAbsolutePath(session, mailbox, folder.getAbsolutePath());
    		}
    		
    		if (relMatches == null)
    			return null;
    		else if (relMatches.size() > 1) {
    			// We have multiple matches by path, need to try and match by real relative path
    			String realRelativePath = getRelativePathFromAbsolute(mailbox.getMailServer(), folder);
    			for (Folder match: relMatches) {
    				String matchedRelativePath = getRelativePathFromAbsolute(mailbox.getMailServer(), match);
    				if (matchedRelativePath.equalsIgnoreCase(realRelativePath))
    					return match;
    			}
    			
    			// We did not find a match, return null
    			return null;
    		} else if (relMatches.size() > 0) {
    			// Exactly one match is returned without deriving any paths.
    			return relMatches.get(0);
    		} else
    			return null;
    	} catch (MalformedURLException e) {
    		// The checked failures of getRelativePathFromAbsolute, such as a malformed URL or an
    		// unsupported encoding, reach callers as ServiceException.
    		throw new ServiceException(e);
    	} catch (ExchangeSyncException e) {
    		throw new ServiceException(e);
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(e);
		}
    }

    /**
     * 
     * @param server
     * @param folder
     * @return
     * @throws ExchangeSyncException
     * @throws MalformedURLException
     * @throws UnsupportedEncodingException
     */
    public String getRelativePathFromAbsolute(MailServer server, IFolder folder) throws ExchangeSyncException, MalformedURLException, UnsupportedEncodingException {
    	String path = null;
    	
    	
    	// EWS folders are identified by their id instead of a URL path, so that id becomes the
    	// path.
    	if (folder instanceof EwsMailStoreFolder) {
    		path = ((EwsMailStoreFolder)folder).getId();
    	} else {
    		path = folder.getAbsolutePath();
    		// Other folders must carry a URL as their absolute path. Otherwise
    		// MalformedURLException propagates to the caller.
    		URL url = new URL(path);
    		path = url.getPath();
    		path = path.trim();
    		
    		// Strip Mailbox
    		if (path.startsWith(server.getExchangeMailboxPath())) {
    			// Removes the server's mailbox prefix. For example, the URL path
    			// "/exchange/user/Inbox/My%20Docs" with prefix "/exchange/user" becomes
    			// "/Inbox/My%20Docs". Paths without the prefix are kept whole.
    			path = path.substring(server.getExchangeMailboxPath().length(), path.length());
    		}
    	}
    	
    	// Decode at this point
    	path = URLDecoder.decode(path, "UTF-8");
    	
    	return path;
    }
    
    /**
     *
     * @param folder
     * @param allFolders
     * @param filter
     * @param pathMap
     * @return
     * @throws ExchangeSyncException
     */
    private Collection<IMailStoreFolder> recurseFolders(IMailStoreFolder folder, Collection<IMailStoreFolder> allFolders, IMailStoreFolderFilter filter, TreeSet<String> pathMap) throws ExchangeSyncException {
        // Pre-order depth-first walk. A folder is added and its path recorded before its children
        // are visited. An already-seen path ends that branch with a warning.
        if (!pathMap.contains(folder.getAbsolutePath())) {
            allFolders.add(folder);
            pathMap.add(folder.getAbsolutePath());
            // The same filter is passed down, so every level is filtered the way the top-level
            // listing was.
            final Collection<IMailStoreFolder> subFolders = folder.getSubFolders(filter);
            if (!EmptyUtil.isEmpty(subFolders))
                for (IMailStoreFolder subFolder: subFolders)
                    allFolders = recurseFolders(subFolder, allFolders, filter, pathMap);
        } else
            logger.warn("Aborting folder discovery due to recursive loop");
        // Returns the same collection that was passed in, now extended.
        return allFolders;
    }

    /**
     *
     * @param session
     * @param isTransaction
     * @return
     * @throws ServiceException
     */
    public int repairMailboxParentFolders(Session session, boolean isTransaction) throws ServiceException {
        // Repairs every mailbox the MailboxService marks for folder repair and returns how many
        // repairs finished without ExchangeSyncException.
        int repaired = 0;
        MailboxService service = ServiceLocator.locate(MailboxService.class);
        List<Mailbox> boxes = service.listMailboxesForFolderRepair(session);
        boolean ok = false;
        if (!EmptyUtil.isEmpty(boxes)) {
            // Server reachability is cached by id string for the whole run, so each server is
            // probed at most once and later mailboxes of an unreachable server are skipped without
            // retrying.
            Set<String> unavailableServers = new TreeSet<String>();
            Set<String> availableServers = new TreeSet<String>();
            MailStore store = null;
            for (Mailbox mailbox: boxes) {
            	ok = false;
            	if (mailbox.getMailServer() != null) {
            		if (!unavailableServers.contains(mailbox.getMailServer().getIdAsString())) {
                		if (!availableServers.contains(mailbox.getMailServer().getIdAsString())) {
	            			store = null;
	            			try {
		            			store = new MailStore(mailbox.getMailServer(), session);
		            			// connectForBackup only probes the server. The finally block
		            			// disconnects straight away, and the repair call later opens its
		            			// own per-mailbox connection.
		            			store.connectForBackup();
		            			availableServers.add(mailbox.getMailServer().getIdAsString());
		            			ok = true;
	            			} catch (Exception e) {
	            				unavailableServers.add(mailbox.getMailServer().getIdAsString());
	            				ErrorHandler.handleError(e, "Failed to connect to mail server [" + mailbox.getMailServer().getHost() + "] during mailbox folder repair");
	            				logger.warn("Skipping mailbox [" + mailbox.getEmailAddress() + "]. The associated mail server [" + mailbox.getMailServer().getHost() + "] is unavailable.");
	            				// The continue skips the repair for this mailbox. The finally
	            				// block still runs first and closes any half-open store.
	            				continue;
	            			} finally {
	            				try { if (store != null) store.disconnect(); } catch (ExchangeSyncException e) { ErrorHandler.handleError(e, "Error disconnecting from server ["+mailbox.getMailServer().getHost()+"] during mailbox folder repair"); }
	            			}
                		} else {
                			// The server was reached earlier in this run, so no new probe is made.
                			ok = true;
                		}
                    } else
                		logger.warn("Skipping mailbox [" + mailbox.getEmailAddress() + "]. The associated mail server [" + mailbox.getMailServer().getHost() + "] is unavailable.");
            	} else
            		logger.info("Mailbox [" + mailbox.getEmailAddress() + "] will not have folder parent references repaired as it has no associated mail server.");
            	
            	if (ok) {
            		try {
		            	repairParentFoldersForMailbox(session, mailbox, isTransaction);
		            	// Counted only when no ExchangeSyncException escapes. The public repair
		            	// method logs most connection and repair errors itself.
		            	repaired++;
            		} catch (ExchangeSyncException e) {
            			ErrorHandler.handleError(e, "Failed to repair parent folder references for mailbox [" + mailbox.getEmailAddress() + "].");
            		}
            	}
            }
        }
        return repaired;
    }

    /**
     *
     * @param session
     * @param mailbox
     * @param isTransaction
     * @throws ExchangeSyncException
     */
    public void repairParentFoldersForMailbox(Session session, Mailbox mailbox, boolean isTransaction) throws ExchangeSyncException {
    	// Connects to the mailbox's host, repairs every store folder's local record, and then
    	// clears the mailbox's repairFolders flag.
    	if (mailbox.getMailServer() != null) {
	    	logger.info("Repairing folder parent paths for mailbox [" + mailbox.getEmailAddress() + "]...");
	
	    	int repaired = 0;
	        // Creating the store or getting the authenticator can throw ExchangeSyncException
	        // before any connection is attempted. In that case the flag below is left unchanged.
	        final MailStore store = new MailStore(mailbox.getMailServer(), session);
	        IMailStoreAuthenticator auth = store.getAdapter().getBackupAuthenticator(mailbox.getMailServer());
	        IMailStoreHost host = null;
	        try {
	            host = store.getAdapter().getMailboxHost(mailbox.getMailServer(), mailbox);
	            store.connect(host, auth);
	            repaired = repairParentFoldersForMailbox(session, store, mailbox, isTransaction);
	            logger.info("Parent folder repair complete for mailbox [" + mailbox.getEmailAddress() + "]. [" + repaired + "] folders repaired");
	        } catch (Exception e) {
	            // Errors while connecting or repairing are only logged, so execution still reaches
	            // the step that clears the flag.
	            logger.error("Error during folder repair for mailbox [" + mailbox.getEmailAddress() + "]", e);
	        } finally {
	            store.disconnect();
	        }
	        // Clearing the flag runs in its own transaction after the store is disconnected. It
	        // happens whether the repair above succeeded or not.
	        Transaction tx = null;
	        try {
	            if (isTransaction)
	                tx = session.beginTransaction();
	            mailbox.setRepairFolders(false);
	            if (isTransaction)
	                tx.commit();
	        } catch (Exception e) {
	            if (tx != null && tx.isActive())
	                tx.rollback();
	            // Failures while clearing the flag reach the caller as ExchangeSyncException,
	            // wrapping any other exception type.
	            if (e instanceof ExchangeSyncException)
	                throw (ExchangeSyncException) e;
	            else
	                throw new ExchangeSyncException(e);
	        }
    	} else
    		logger.warn("Mailbox [" + mailbox.getEmailAddress() + "] will not have folder parent references repaired as it has no associated mail server.");
    }

    /**
     *
     * @param session
     * @param isTransaction
     * @return
     * @throws ExchangeSyncException
     */
    public int dedupeFolders(Session session, boolean isTransaction) throws ExchangeSyncException {
    	// Sums the rows removed across every mailbox. An ExchangeSyncException from one mailbox
    	// stops the run for the remaining mailboxes.
    	MailboxService service = ServiceLocator.locate(MailboxService.class);
    	List<Mailbox> boxes = service.listAllMailboxes(session);
    	int count = 0;
    	for (Mailbox mailbox: boxes) {
    		count += dedupeFolders(session, mailbox, isTransaction);
    	}
    	return count;
    }
    
    /**
     *
     * @param session
     * @param mailbox
     * @param isTransaction
     * @return
     * @throws ExchangeSyncException
     */
    public int dedupeFolders(Session session, Mailbox mailbox, boolean isTransaction) throws ExchangeSyncException {
        int removed = 0;
        logger.info("Checking for duplicate folders for mailbox [" + mailbox.getEmailAddress() + "]...");
        // Native SQL groups the mailbox's non-null absolute relative paths and keeps groups of two
        // or more rows. Rows with a null path are left to cleanFoldersForMailbox.
        final String sql = "select ABSOLUTERELATIVEPATH, COUNT(ABSOLUTERELATIVEPATH) AS COUNT From Folder WHERE ABSOLUTERELATIVEPATH IS NOT NULL AND mailboxId=" + mailbox.getIdAsString() + " Group BY ABSOLUTERELATIVEPATH HAVING COUNT(ABSOLUTERELATIVEPATH) >= 2";
        final SQLQuery query = session.createSQLQuery(sql);
        // Each row is [path, count], read below as String and Number.
        List<Object[]> results = query.list();
        if (!EmptyUtil.isEmpty(results)) {
        	logger.info("Found [" + results.size() + "] folders with duplicate records in mailbox [" + mailbox.getEmailAddress() + "]");
            List<Folder> dupes= null;
            // Deletions from all groups are collected here and carried out in one batch after
            // every group has been examined.
            List<Folder> toBeDeleted = new LinkedList<Folder>();
            int dupeCount = 0;
            for (Object[] objects: results) {
            	String path = (String) objects[0];
            	Number count = (Number) objects[1];
            	
            	// The follow-up lookup compares case-insensitively while the SQL grouping compares
            	// however the database does. The two counts can therefore differ, which the
            	// warning below reports.
            	dupes = listByAbsoluteRelativePath(session, mailbox, path);
            	
            	if (!EmptyUtil.isEmpty(dupes)) {
            		dupeCount = dupes.size();
            		
            		// Check numbers
            		if (dupeCount != count.intValue())
            			logger.warn("Folder duplicate check on mailbox [" + mailbox.getEmailAddress() + "] indicated [" + count.longValue() + "] duplicates for path [" + path + "] but [" + dupes.size() + "] matching folders were found on direct enquiry.");
            		
            		// Keeps exactly one row per group. With copies A (lost), B and C (both
            		// indexed), the first pass marks A (count 2), the second marks B (count 1),
            		// and C survives.
            		if (dupeCount > 1) {
            			// First reduce based on if folders can be discarded at this point
                        for (Folder dupe: dupes) {
            				if (dupe.isLost() || !dupe.isIndexed()) {
            					toBeDeleted.add(dupe);
            					dupeCount--;
            				}
                			// Stopping at one remaining copy means a row survives even when every
                			// copy is lost or unindexed. With two lost copies, only the first is
                			// marked.
                			if (dupeCount <= 1)
                				break;
                        }
                        
                        // If we still have more than one then we will need to delete some other copies
                        if (dupeCount > 1) {
	                        // Any surplus that is still healthy is removed in list order, skipping
	                        // rows already marked, so the later copies are the ones kept.
	                        for (Folder dupe: dupes) {
	    						if (toBeDeleted.contains(dupe))
	    							continue;
	    						toBeDeleted.add(dupe);
	    						dupeCount--;
	                    			if (dupeCount <= 1)
	                    				break;
	                        }
                        }
                    } 
            	} else
            		logger.warn("Folder duplicate check on mailbox [" + mailbox.getEmailAddress() + "] indicated [" + count.longValue() + "] duplicates for path [" + path + "] but no folders were found matching this path.");
            }
            

            // Try and delete the extra folders
            if (!EmptyUtil.isEmpty(toBeDeleted)) {
                // All collected rows are deleted in a single transaction. A failure rolls back
                // every deletion and is rethrown as ExchangeSyncException.
                Transaction tx = null;
                try {
                    if (isTransaction)
                        tx = session.beginTransaction();
                    for (Folder folder: toBeDeleted) {
                    	logger.info("Deleting folder [" + folder.getAbsoluteRelativePath() + "] for mailbox [" + mailbox.getEmailAddress() + "]");
                        session.delete(folder);
                        removed++;
                    }
                    if (isTransaction)
                         tx.commit();
                } catch (Exception e) {
                    if (isTransaction && tx != null && tx.isActive())
                        tx.rollback();
                    if (e instanceof ExchangeSyncException)
                        throw (ExchangeSyncException)e;
                    else
                        throw new ExchangeSyncException(e);
                }
            }
        }
    	return removed;
    }

    /**
     * Runs cleanFoldersForMailbox for every mailbox and returns the total number of rows deleted.
     */
    public int cleanFolders(Session session, boolean isTransaction) throws ExchangeSyncException {
    	MailboxService service = ServiceLocator.locate(MailboxService.class);
    	List<Mailbox> boxes = service.listAllMailboxes(session);
    	int count = 0;
    	for (Mailbox mailbox: boxes) {
    		count += cleanFoldersForMailbox(session, mailbox, isTransaction);
    	}
    	return count;
    }
    
    /**
     *
     * @param session
     * @param mailbox
     * @param isTransaction
     * @return
     * @throws ServiceException
     */
    public int cleanFoldersForMailbox(final Session session, final Mailbox mailbox, final boolean isTransaction) throws ServiceException {
        int removed = 0;
        logger.info("Checking for folders for mailbox [" + mailbox.getEmailAddress() + "] without an absolute relative path...");
        // Finds the mailbox's folders that have no absolute relative path, the rows dedupeFolders
        // ignores.
        final String hql = "select f from Folder f where f.absoluteRelativePath is null and f.mailbox.id=:mailboxId";
        final Query query = session.createQuery(hql);
        query.setInteger("mailboxId", mailbox.getIdAsInt());
        List<Folder> results = query.list();
        if (!EmptyUtil.isEmpty(results)) {
        	logger.info("Found [" + results.size() + "] folders with empty absolute relative path in mailbox [" + mailbox.getEmailAddress() + "]");
            Transaction tx = null;
            // One transaction covers all deletions for the mailbox. On failure everything is
            // rolled back and rethrown as ServiceException.
            try {
                if (isTransaction)
                    tx = session.beginTransaction();
                for (Folder folder: results) {
                	logger.info("Deleting folder [" + folder.getAbsolutePath() + "] for mailbox [" + mailbox.getEmailAddress() + "]");
                    session.delete(folder);
                    removed++;
                }
                if (isTransaction)
                     tx.commit();
            } catch (Exception e) {
                if (isTransaction && tx != null && tx.isActive())
                    tx.rollback();
                if (e instanceof ServiceException)
                    throw (ServiceException)e;
                else
                    throw new ServiceException(e);
            }
        }
    	return removed;
    }

    /**
     *
     * @param session
     * @param store
     * @param mailbox
     * @param isTransaction
     * @return
     * @throws ExchangeSyncException
     */
    private int repairParentFoldersForMailbox(final Session session, final MailStore store, final Mailbox mailbox, final boolean isTransaction) throws ExchangeSyncException {
        GlobalService aService = ServiceLocator.locate(GlobalService.class);
        GlobalSettings settings = aService.loadGlobalSettings(session);
        // The global excluded-folder list is applied only to this top-level listing. The recursion
        // below calls the no-argument getSubFolders.
        ExchangeFolderFilter filter = new ExchangeFolderFilter(settings.getExcludedFolders());
        Collection<IMailStoreFolder> storeFolders = store.listFolders(mailbox, filter);
        return repairParentFoldersForMailbox(session, store, mailbox, storeFolders, isTransaction);
    }

    /**
     *
     * @param session
     * @param store
     * @param mailbox
     * @param storeFolders
     * @param isTransaction
     * @return
     * @throws ExchangeSyncException
     */
    private int repairParentFoldersForMailbox(Session session, MailStore store, Mailbox mailbox, Collection<IMailStoreFolder> storeFolders, boolean isTransaction) throws ExchangeSyncException {
        // Counts every store folder visited, whether or not a local record was found for it. Each
        // folder is repaired before its subfolders.
        int repaired = 0;
        if (storeFolders != null) {
            for (IMailStoreFolder folder: storeFolders) {
            	repaired++;
                repair(session, mailbox, folder, isTransaction);
                Collection<IMailStoreFolder> subFolders = folder.getSubFolders();
                if (subFolders != null && subFolders.size() > 0)
                    repaired += repairParentFoldersForMailbox(session, store, mailbox, subFolders, isTransaction);
            }
        }
        return repaired;
    }

    /**
     *
     * @param session
     * @param mailbox
     * @param folder
     * @param isTransaction
     * @throws ExchangeSyncException
     */
    private void repair(Session session, Mailbox mailbox, IMailStoreFolder folder, boolean isTransaction) throws ExchangeSyncException {
        logger.info("Repairing folder [" + folder.getAbsolutePath() + "] for mailbox [" + mailbox.getEmailAddress() + "]");
        // Uses the FolderService registered with the ServiceLocator, not this instance, for the
        // lookups below.
        FolderService service = ServiceLocator.locate(FolderService.class);
        // A store folder with no matching local record comes back as null and is skipped below.
        Folder objFolder = service.loadByStoreFolder(session, mailbox, folder);
        String absoluteRelativePath = "";
        try {
        	// If the path cannot be derived, the error is reported and the initial value is kept,
        	// so the repair still goes on.
        	absoluteRelativePath = service.getRelativePathFromAbsolute(mailbox.getMailServer(), folder);
        } catch (Exception e) {
        	// Keep the empty path and carry on
        	ErrorHandler.handleError(e, "Error creating absolute relative path for folder [" + folder.getAbsolutePath() + "]");
        }
        
        Folder parent = null;
            Transaction tx = null;
            try {
                // Only folders with a local record are changed. Others are logged and left as they
                // are.
                if (objFolder != null) {
                    if (isTransaction)
                        tx = session.beginTransaction();
                    // Stores the server id so that later EWS verification and loadByMailStoreId
                    // can find this folder.
                    objFolder.setMailStoreId(folder.getId());
                    objFolder.setAbsoluteRelativePath(absoluteRelativePath);
                    if (folder.getParentFolder() != null) {
                    	// Looks up the parent by its derived path. Parents are repaired before
                    	// their children, so the parent's path was set earlier in the same run.
                    	absoluteRelativePath = service.getRelativePathFromAbsolute(mailbox.getMailServer(), folder.getParentFolder()); 
                        parent = service.loadByAbsoluteRelativePath(session, mailbox, absoluteRelativePath);
                        	if (parent == null)
                        	    logger.warn("Folder [" + folder.getAbsolutePath() + "] designates a parent folder with server id [" + folder.getParentFolder().getId() + "] but no local parent folder was found.");
                        // When no local parent is found, the link is set to null rather than kept.
                        objFolder.setParent(parent);
                    }
                    if (isTransaction)
                        tx.commit();
                } else
                    logger.info("The folder [" + folder.getAbsolutePath() + "] for the mailbox [" + mailbox.getEmailAddress() + "], but no local copy was found.  Ignoring...");
            } catch (Exception e) {
                // Rolls back only an active transaction this method began, then rethrows as
                // ExchangeSyncException, wrapping any other exception type.
                if (isTransaction && tx != null && tx.isActive())
                    tx.rollback();
                if (e instanceof ExchangeSyncException)
                    throw (ExchangeSyncException)e;
                else
                    throw new ExchangeSyncException(e);
            }
    }
}
