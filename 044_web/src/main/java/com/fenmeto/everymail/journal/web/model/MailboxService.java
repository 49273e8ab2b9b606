/*
 * Queries and maintains Mailbox rows through a Hibernate Session supplied by the caller. It
 * provides counts and filtered lists by the sync, archived, indexed, transferred and
 * distribution-list flags, lookups by primary address or alias, and bulk updates and deletes. No
 * method here begins a transaction except repairMailboxIndexStatus when asked, so callers own
 * transaction boundaries and flushing. Activation checks the trial limit, then either queues a
 * remote user-creation bean on AsynchronousUserCreator or records a UserCreateJob through
 * UserService. Purging removes dependent rows child-first before the mailbox row and publishes
 * progress through MailboxPurgeStatus. Access-path checks try each address variant of a mailbox
 * against the mail store until one verifies.
 */
package com.fenmeto.everymail.journal.web.model;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.error.HTTPResponseException;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.error.TransferException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.bean.status.MailboxPurgeStatus;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.ArchiveServer;
import com.fenmeto.everymail.journal.web.domain.Folder;
import com.fenmeto.everymail.journal.web.domain.ImportSource;
import com.fenmeto.everymail.journal.web.domain.LdapServer;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.domain.UserCreateJob;
import com.fenmeto.everymail.journal.web.interfaces.ILdapUser;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreAdapter;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreAuthenticator;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreHost;
import com.fenmeto.everymail.journal.web.interfaces.IMailbox;
import com.fenmeto.everymail.journal.web.interfaces.IMailboxAlias;
import com.fenmeto.everymail.journal.web.synchronize.AsynchronousUserCreator;
import com.fenmeto.everymail.journal.web.util.HibernateUtils;
import com.fenmeto.util.EmptyUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.httpclient.HttpURL;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Expression;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

/**
 * Holds no state besides the shared logger. The services it depends on are looked up through
 * ServiceLocator inside each call, not kept in fields, so an instance can be shared freely between
 * callers.
 */
public class MailboxService extends ServiceBase
{
    
    static Logger logger = Logger.getLogger(MailboxService.class);
    
    /**
     * Sets the sync flag on every non-distribution-list mailbox in one bulk update, deleted ones
     * included, because the update has no deleted filter. Only enabling goes further: every
     * mailbox row is loaded, TransferService turns the rows into IMailbox beans with forceTransfer
     * passed through, and any non-empty result goes to AsynchronousUserCreator in a single addJobs
     * call. Disabling queues nothing.
     */
    public void bulkUpdateMailboxStatus(Session session, boolean sync, boolean forceTransfer) throws ServiceException
    {
        String hql = "update Mailbox m set m.sync=:sync where m.distributionList=0";
        Query q = session.createQuery(hql);
        q.setBoolean("sync", sync);
        q.executeUpdate();
        if(sync)
        {
            TransferService transferService = ServiceLocator.locate(TransferService.class);
            // Loaded after the bulk update has run. The list is unfiltered, so distribution lists
            // and deleted rows are handed to createMailboxBeans as well.
            List<Mailbox> boxes = listAllMailboxes(session);
            List<IMailbox> beans = transferService.createMailboxBeans(boxes, forceTransfer);
            if(!EmptyUtil.isEmpty(beans))
            {
                AsynchronousUserCreator.getInstance().addJobs(beans);
            }
        }
    }
    
    /**
     * The id arrives as text. Integer.parseInt throws NumberFormatException for input such as
     * "abc" or an empty string, before any load is attempted.
     */
    public Mailbox load(Session session, String id)
    {
        return super.load(session, Integer.parseInt(id), Mailbox.class);
    }

    /**
     * Counts archived mailboxes that are neither soft-deleted nor distribution lists. The
     * deleted=0 and distributionList=0 pair recurs through most queries here and marks an ordinary
     * live mailbox. The count projection comes back as a Long, which is unboxed into the long
     * return.
     */
    public long getArchivedMailboxCount(Session session) throws ServiceException
    {
        String hql = "select count(box) from Mailbox box where box.archived = :archived and box.deleted=0 and box.distributionList=0";
        Query query = session.createQuery(hql);
        query.setBoolean("archived", Boolean.TRUE);
        return (Long) HibernateUtils.getUniqueResult(query);
    }
    
    /**
     * Same as getArchivedMailboxCount, but limited to one sync state. It also leaves out any
     * mailbox that is the journal mailbox of its own mail server, which is what journal.id !=
     * box.id tests. A server with no journal excludes nothing.
     */
    public long getArchivedMailboxCountExJournal(Session session, boolean enabled) throws ServiceException
    {
        String hql = "select count(box) from Mailbox box where box.archived = :archived and box.deleted=0 and box.distributionList=0 and box.sync=:sync and " +
        		" (box.mailServer.journal is null or box.mailServer.journal.id != box.id)";
        Query query = session.createQuery(hql);
        query.setBoolean("archived", Boolean.TRUE);
        query.setBoolean("sync", enabled);
        return (Long) HibernateUtils.getUniqueResult(query);
    }
    
    /**
     * Counts live ordinary mailboxes whose indexed flag is true, with no regard to sync state or
     * journal role.
     */
    public long getIndexedMailboxCount(Session session) throws ServiceException
    {
        String hql = "select count(box) from Mailbox box where box.indexed = :indexed and box.deleted=0 and box.distributionList=0";
        Query query = session.createQuery(hql);
        query.setBoolean("indexed", Boolean.TRUE);
        return (Long) HibernateUtils.getUniqueResult(query);
    }
    
    /**
     * Indexed counterpart of getArchivedMailboxCountExJournal: indexed, live, ordinary, in the
     * given sync state and not a server's own journal mailbox.
     */
    public long getIndexedMailboxCountExJournal(Session session, boolean enabled) throws ServiceException
    {
        String hql = "select count(box) from Mailbox box where box.indexed = :indexed and box.deleted=0 and box.distributionList=0 and box.sync=:sync and " +
        		" (box.mailServer.journal is null or box.mailServer.journal.id != box.id)";
        Query query = session.createQuery(hql);
        query.setBoolean("indexed", Boolean.TRUE);
        query.setBoolean("sync", enabled);
        return (Long) HibernateUtils.getUniqueResult(query);
    }
    
    /**
     * Total of live ordinary mailboxes, whatever their flags or journal role.
     */
    public long getMailboxCount(Session session) throws ServiceException
    {
        String hql = "select count(box) from Mailbox box where box.deleted=0 and box.distributionList=0";
        Query query = session.createQuery(hql);
        return (Long) HibernateUtils.getUniqueResult(query);
    }
    
    /**
     * Live ordinary mailboxes that are not their server's journal mailbox, in any sync state.
     */
    public long getMailboxCountExJournal(Session session) throws ServiceException
    {
        String hql = "select count(box) from Mailbox box where " +
		" (box.mailServer.journal is null or box.mailServer.journal.id != box.id) and box.deleted=0 and box.distributionList=0";
        Query query = session.createQuery(hql);
        return (Long) HibernateUtils.getUniqueResult(query);
    }
    
    /**
     * As the overload above, limited to one sync state. isMailboxLimitReached calls this with
     * true, so the trial limit counts only enabled, non-journal, live ordinary mailboxes.
     */
    public long getMailboxCountExJournal(Session session, boolean enabled) throws ServiceException
    {
        String hql = "select count(box) from Mailbox box where box.sync=:sync and box.deleted=0 and box.distributionList=0 and " +
        		"(box.mailServer.journal is null or box.mailServer.journal.id != box.id)";
        Query query = session.createQuery(hql);
        query.setBoolean("sync", enabled);
        return (Long) HibernateUtils.getUniqueResult(query);
    }
    
    /**
     * Narrows the previous count to a single mail server by its integer id. server must not be
     * null, because getIdAsInt is called on it.
     */
    public long getMailboxCountExJournal(Session session, MailServer server, boolean enabled) throws ServiceException
    {
        String hql = "select count(box) from Mailbox box where box.sync=:sync and box.deleted=0 and box.distributionList=0 and " +
        		"box.mailServer.id=:serverId and (box.mailServer.journal is null or box.mailServer.journal.id != box.id)";
        Query query = session.createQuery(hql);
        query.setBoolean("sync", enabled);
        query.setInteger("serverId", server.getIdAsInt());
        return (Long) HibernateUtils.getUniqueResult(query);
    }
    
    /**
     * The inverse of the journal exclusion: counts only mailboxes that are the journal mailbox of
     * their own server, in the given sync state.
     */
    public long getJournalMailboxCount(Session session, boolean enabled) throws ServiceException
    {
        String hql = "select count(box) from Mailbox box where box.sync=:sync and " +
                "box.mailServer.journal.id = box.id and box.deleted=0 and box.distributionList=0";
        Query query = session.createQuery(hql);
        query.setBoolean("sync", enabled);
        return (Long) HibernateUtils.getUniqueResult(query);
    }
    
    /**
     * Returns every Mailbox row with no filter, so deleted mailboxes and distribution lists are
     * included. bulkUpdateMailboxStatus and repairMailboxIndexStatus both walk this full list.
     */
    @SuppressWarnings("unchecked")
	public List<Mailbox> listAllMailboxes(Session session) throws ServiceException
    {
        String hql = "from Mailbox";
        Query query = session.createQuery(hql);
        return (List<Mailbox>) query.list();
    }
    
    /**
     * Mailboxes flagged for folder repair. The deleted and distribution-list flags are not checked
     * here.
     */
    @SuppressWarnings("unchecked")
	public List<Mailbox> listMailboxesForFolderRepair(Session session) throws ServiceException
    {
        String hql = "from Mailbox m where m.repairFolders=:repairFolders";
        Query query = session.createQuery(hql);
        query.setBoolean("repairFolders", true);
        return (List<Mailbox>) query.list();
    }
    
    /**
     * Every mailbox of one server, deleted ones and distribution lists included.
     */
    @SuppressWarnings("unchecked")
	public List<Mailbox> listAllMailboxes(Session session, MailServer server) throws ServiceException
    {
        String hql = "from Mailbox m where m.mailServer.id=:mailServerId";
        Query query = session.createQuery(hql);
        query.setInteger("mailServerId", server.getIdAsInt());
        return (List<Mailbox>) query.list();
    }
    
    /**
     * Exact match on the mailbox field only, not on aliases, among live ordinary mailboxes of one
     * server. The single result is taken through HibernateUtils.getUniqueResult, so what happens
     * on several matches is left to that helper.
     */
    public Mailbox loadMailboxByName(Session session, MailServer server, String name)
    {
        String hql = "from Mailbox m where m.mailServer.id=:mailServerId and m.mailbox=:name and m.deleted=0 and m.distributionList=0";
        Query query = session.createQuery(hql);
        query.setInteger("mailServerId", server.getIdAsInt());
        query.setString("name", name);
        return (Mailbox) HibernateUtils.getUniqueResult(query);
    }
    
    /**
     * All mailboxes tied to one import source, with no deleted or distribution-list filter.
     */
    @SuppressWarnings("unchecked")
    public List<Mailbox> listByImportSource(Session session, ImportSource source)
    {
        String hql = "select m from Mailbox m where m.importSource.id=:importSourceId";
        Query query = session.createQuery(hql);
        query.setInteger("importSourceId", source.getIdAsInt());
        return (List<Mailbox>) query.list();
    }
    
    /**
     * Live ordinary mailboxes in a domain that are missing either their mail server link or their
     * LDAP server link. One missing link is enough to be listed.
     */
    @SuppressWarnings("unchecked")
	public List<Mailbox> listDisconnectedMailboxesByDomain(Session session, String domain)
    {
        String hql = "from Mailbox m where (m.mailServer is null or m.ldapServer is null) and m.domain=:domain and m.deleted=0 and m.distributionList=0";
        Query query = session.createQuery(hql);
        query.setString("domain", domain);
        return (List<Mailbox>) query.list();
    }
    
    /**
     * Activates a user mailbox in the database and creates/updates mailbox on
     * server
     */
    public boolean activateMailbox(Session session, Admin admin, Mailbox box) throws ServiceException
    {
        // Passes immediate=true and isTransaction=false. With these values the deferred
        // UserCreateJob path runs only when no active archive server is loaded.
        return activateMailbox(session, admin, box, true, false);
    }
    
    /**
     * Returns false only when the trial limit refuses a non-distribution-list mailbox, after
     * clearing its sync flag. Every other case, including a null box, returns true. Distribution
     * lists skip the limit check. The sync flag is changed on the entity and no save call is made,
     * so the caller's session has to flush it. For a live mailbox one of three paths follows:
     * journal mailbox, immediate queueing, or a stored job.
     */
    public boolean activateMailbox(Session session, Admin admin, Mailbox box, boolean immediate, boolean isTransaction) throws ServiceException
    {
        if (box != null)
        {
            // Example: four enabled non-journal mailboxes gives a count of 4, below 5, so this box
            // is enabled. A count of 5 makes the check true, and the box is left with sync=false.
            if (!box.isDistributionList() && isMailboxLimitReached(admin, session))
            {
                box.setSync(false);
                return false;
            } else
            {
                box.setSync(true);
                // A deleted mailbox still gets sync=true but no remote account work.
                if (!box.isDeleted())
                {
                    try
                    {
                        ArchiveServerService archiveServerService = ServiceLocator
                                .locate(ArchiveServerService.class);
                        // Loaded before the journal check even though only the immediate branch
                        // reads it. A failure here also lands in the catch below.
                        ArchiveServer archiveServer = archiveServerService.loadArchiveServer(session);
                        // A journal mailbox is marked as already transferred, so nothing is queued
                        // or recorded for it, only logged.
                        if (box.isJournalMailbox())
                        {
                            box.setTransferred(true);
                            logger
                                    .info(new StringBuilder(
                                            "Remote user creation skipped for mailbox [")
                                            .append(box.getEmailAddress())
                                            .append("] because it is the journal mailbox.")
                                            .toString());
                        } else if (immediate && archiveServer != null && archiveServer.isActive())
                        {
                            // Queues the account creation on AsynchronousUserCreator now instead
                            // of storing a job. Only the queueing happens in this call.
                            createRemoteUserAccount(box, archiveServer, session);
                        } else
                        {
                            logger
                            .info(new StringBuilder(
                                            "User creation for [")
                                            .append(box.getEmailAddress())
                                            .append("] will be scheduled for execution later")
                                            .toString());

                            // Deferred path, reached when immediate is false or no active archive
                            // server exists. isTransaction is passed on to
                            // UserService.createUserCreateJob unchanged.
                            UserService userService = ServiceLocator.locate(UserService.class);
                            userService.createUserCreateJob(session, box, isTransaction);
                        }
                        
                    } catch (Exception e)
                    {
                        // Any exception from the three branches, service lookups included, is
                        // handed to ErrorHandler.handleError with this message. The sync flag set
                        // above stays set, since nothing here resets it.
                        ErrorHandler.handleError(e, "Error during remote user account creation");
                    }
                }
            }
        }
        // Reached on every path but the limit refusal, so true does not mean an account was
        // created or queued.
        return true;
    }

    /**
     * Builds one IMailbox bean through TransferService and adds it to the AsynchronousUserCreator
     * queue. This call does nothing beyond queueing.
     */
    private void createRemoteUserAccount(Mailbox mailbox, ArchiveServer archiveServer, Session session) throws ServiceException, TransferException
    {
        TransferService transferService = ServiceLocator.locate(TransferService.class);
        IMailbox box = transferService.createMailboxBean(mailbox, true, true);
        AsynchronousUserCreator.getInstance().addJob(box);
    }
    
    /**
     * Same disconnected test as listDisconnectedMailboxesByDomain, selected by sync state instead
     * of domain.
     */
    @SuppressWarnings("unchecked")
	public List<Mailbox> listDisconnectedMailboxesBySyncStatus(Session session, boolean sync)
    {
        String hql = "from Mailbox m where (m.mailServer is null or m.ldapServer is null) and m.sync=:sync and m.deleted=0 and m.distributionList=0";
        Query query = session.createQuery(hql);
        query.setBoolean("sync", sync);
        return (List<Mailbox>) query.list();
    }
    
    /**
     * Case-insensitive substring search over the name and mailbox fields of live ordinary
     * mailboxes, sorted by name ignoring case. query must not be null, as it is lowercased at
     * once. It returns null, not an empty list, when nothing searchable is left after cleaning.
     */
    @SuppressWarnings("unchecked")
	public List<Mailbox> findMailbox(Session session, String query, int max)
    {

        // Trim and lowercase, then strip the % and * wildcards so the only wildcards are the ones
        // MatchMode.ANYWHERE adds. Example: "  Jo*hn% " becomes "john" and is matched as %john%. A
        // query of just "*" becomes empty and yields null.
        query = query.toLowerCase().trim();

        query = query.replaceAll("\\%", "");
        query = query.replaceAll("\\*", "");
        if (!EmptyUtil.isEmpty(query))
        {
            Criteria crit = session.createCriteria(Mailbox.class);
            crit.add(Expression.or(Expression.like("name", query, MatchMode.ANYWHERE)
                    .ignoreCase(), Expression.like("mailbox", query,
                    MatchMode.ANYWHERE).ignoreCase()));
            // These two restrictions give the same live-ordinary filter that the HQL queries
            // express as deleted=0 and distributionList=0.
            crit.add(Restrictions.ne("distributionList", Boolean.TRUE));
            crit.add(Restrictions.ne("deleted", Boolean.TRUE));
            crit.addOrder(Order.asc("name").ignoreCase());
            // Zero or a negative max means no row limit.
            if (max > 0)
            {
                crit.setMaxResults(max);
            }
            return crit.list();
        }
        return null;
    }
    
    /**
     * An admin with a non-null role other than TRIAL is never limited. The comparison is
     * case-sensitive, and a null role is treated as TRIAL. For those admins the limit is reached
     * once five or more enabled, non-journal, live ordinary mailboxes exist. Example: a count of 5
     * gives true and a count of 4 gives false.
     */
    public boolean isMailboxLimitReached(Admin admin, Session session) throws ServiceException
    {
        if(admin.getRoleId() != null &&  !admin.getRoleId().equals("TRIAL")){
            return false;
        }else{
            
            long count = getMailboxCountExJournal(session, true);
            if(count >= 5L){
                return true;
            }
            return false;
        }
    }
    
    /**
     * Live ordinary mailboxes of one server with the given archived flag, in any sync state.
     */
    @SuppressWarnings("unchecked")
	public List<Mailbox> listMailboxesByArchivedStatus(Session session, MailServer server, boolean archived)
    {
        String hql = "from Mailbox m where m.mailServer.id=:mailServerId and m.archived=:archived and m.deleted=0 and m.distributionList=0";
        Query query = session.createQuery(hql);
        query.setInteger("mailServerId", server.getIdAsInt());
        query.setBoolean("archived", archived);
        return (List<Mailbox>) query.list();
    }
    
    /**
     * -1 fails the paging variant's maxRows > 0 test, so every soft-deleted row is returned.
     */
    @SuppressWarnings("unchecked")
	public List<Mailbox> listMailboxesForDeletion(Session session)
    {
        return listMailboxesForDeletion(session, -1);
    }

    /**
     * Rows with deleted=1, which bulkMarkMailboxDeleted produces, distribution lists included. A
     * positive maxRows caps the batch and any other value returns all of them.
     */
    @SuppressWarnings("unchecked")
	public List<Mailbox> listMailboxesForDeletion(Session session, int maxRows)
    {
        String hql = "from Mailbox m where m.deleted=1";
        Query query = session.createQuery(hql);
        if(maxRows > 0){
            query.setMaxResults(maxRows);
        }
        return (List<Mailbox>) query.list();
    }
    
    /**
     * The active argument is bound to the mailbox's sync flag, not to any server state.
     */
    @SuppressWarnings("unchecked")
	public List<Mailbox> listMailboxesByArchivedStatus(Session session, MailServer server, boolean archived,
            boolean active)
    {
        String hql = "from Mailbox m where m.mailServer.id=:mailServerId and m.archived=:archived and m.sync=:active and m.deleted=0 and m.distributionList=0";
        Query query = session.createQuery(hql);
        query.setInteger("mailServerId", server.getIdAsInt());
        query.setBoolean("archived", archived);
        query.setBoolean("active", active);
        return (List<Mailbox>) query.list();
    }
    
    /**
     * Combines the indexed, archived and sync flags for one server. Each argument must match
     * exactly, so false selects rows whose flag is false.
     */
    @SuppressWarnings("unchecked")
	public List<Mailbox> listMailboxesByIndexedArchivedStatus(Session session, MailServer server, boolean indexed,
            boolean archived, boolean active)
    {
        String hql = "from Mailbox m where m.mailServer.id=:mailServerId and m.indexed=:indexed and m.archived=:archived and m.sync=:active and m.deleted=0 and m.distributionList=0";
        Query query = session.createQuery(hql);
        query.setInteger("mailServerId", server.getIdAsInt());
        query.setBoolean("indexed", indexed);
        query.setBoolean("archived", archived);
        query.setBoolean("active", active);
        return (List<Mailbox>) query.list();
    }
    
    /**
     * Same as the method above without the archived condition.
     */
    @SuppressWarnings("unchecked")
	public List<Mailbox> listMailboxesByIndexedStatus(Session session, MailServer server, boolean indexed,
            boolean active)
    {
        String hql = "from Mailbox m where m.mailServer.id=:mailServerId and m.indexed=:indexed and m.sync=:active and m.deleted=0 and m.distributionList=0";
        Query query = session.createQuery(hql);
        query.setInteger("mailServerId", server.getIdAsInt());
        query.setBoolean("indexed", indexed);
        query.setBoolean("active", active);
        return (List<Mailbox>) query.list();
    }
    
    /**
     * The order is upper-cased name, then upper-cased mailbox. This sorts without regard to case
     * and keeps mailboxes sharing a display name in address order.
     */
    @SuppressWarnings("unchecked")
	public List<Mailbox> listAllMailboxesBySyncStatus(Session session, boolean sync)
    {
        String hql = "from Mailbox box where box.sync = :sync and box.deleted=0 and box.distributionList=0 order by UPPER(box.name), UPPER(box.mailbox)";
        Query query = session.createQuery(hql);
        query.setBoolean("sync", sync);
        return (List<Mailbox>) query.list();
    }

    /**
     * The inner join drops mailboxes that have no mail server. Both flags are fixed to true, so
     * only enabled mailboxes on servers marked active are returned.
     */
    @SuppressWarnings("unchecked")
    public List<Mailbox> listAllMailServerActiveActive(Session session)
    {
        String hql = "select box from Mailbox box inner join box.mailServer m where box.sync = :sync and box.deleted=0 and box.distributionList=0 and m.active=:active order by UPPER(box.name), UPPER(box.mailbox)";
        Query query = session.createQuery(hql);
        query.setBoolean("sync", true);
        query.setBoolean("active", true);
        return (List<Mailbox>) query.list();
    }

    /**
     * Paged form of listAllMailboxesBySyncStatus with the same filter and order.
     * countAllMailboxesBySyncStatus gives the total for that filter, so together they can size a
     * page list.
     */
    @SuppressWarnings("unchecked")

	public List<Mailbox> listPagedMailboxesBySyncStatus(Session session, boolean sync, int maxResults,
            int page)
    {
        // Pages count from 1. With maxResults 20, page 1 starts at offset 0 and page 3 at offset
        // 40, giving rows 41 to 60.
        int startFrom = maxResults * (page - 1);
        String hql = "from Mailbox box where box.sync = :sync and box.deleted=0 and box.distributionList=0 order by UPPER(box.name), UPPER(box.mailbox)";
        Query query = session.createQuery(hql);
        query.setBoolean("sync", sync);
        query.setMaxResults(maxResults);
        query.setFirstResult(startFrom);
        return (List<Mailbox>) query.list();
    }
    
    /**
     * Counts ids under the same filter as listAllMailboxesBySyncStatus, so at query time it equals
     * that list's size.
     */
    public long countAllMailboxesBySyncStatus(Session session, boolean sync)
    {
        String hql = "select count(box.id) from Mailbox box where box.sync = :sync and box.deleted=0 and box.distributionList=0";
        Query query = session.createQuery(hql);
        query.setBoolean("sync", sync);
        return (Long) HibernateUtils.getUniqueResult(query);
    }

    /**
     * A job counts as pending while its failed flag is false. listPendingUserCreateJobs uses the
     * same test.
     */
    public long countPendingUserCreateJobs(Session session)
    {
        String hql = "select count(u.id) from UserCreateJob u where u.failed=:failed";
        Query query = session.createQuery(hql);
        query.setBoolean("failed", false);
        return (Long) HibernateUtils.getUniqueResult(query);
    }
    
    /**
     * Pending jobs, newest first by dateRecorded.
     */
    @SuppressWarnings("unchecked")
	public List<UserCreateJob> listPendingUserCreateJobs(Session session)
    {
        String hql = "select u from UserCreateJob u where u.failed=:failed order by dateRecorded desc";
        Query query = session.createQuery(hql);
        query.setBoolean("failed", false);
        return (List<UserCreateJob>) query.list();
    }

    /**
     * Counts every job, failed ones included.
     */
    public long countAllUserCreateJobs(Session session)
    {
        String hql = "select count(u.id) from UserCreateJob u";
        Query query = session.createQuery(hql);
        return (Long) HibernateUtils.getUniqueResult(query);
    }
    
    /**
     * Every job, failed ones included, newest first.
     */
    @SuppressWarnings("unchecked")
	public List<UserCreateJob> listAllUserCreateJobs(Session session)
    {
        String hql = "select u from UserCreateJob u order by dateRecorded desc";
        Query query = session.createQuery(hql);
        return (List<UserCreateJob>) query.list();
    }

    /**
     * Projects each pending job to its mailbox without distinct, so a mailbox with two pending
     * jobs appears twice. Order follows the jobs' dateRecorded, newest first.
     */
    @SuppressWarnings("unchecked")
	public List<Mailbox> listPendingMailboxCreations(Session session)
    {
        String hql = "select u.mailbox from UserCreateJob u where u.failed=:failed order by dateRecorded desc";
        Query query = session.createQuery(hql);
        query.setBoolean("failed", false);
        return (List<Mailbox>) query.list();
    }

    /**
     * Same projection over every job, failed ones included.
     */
    @SuppressWarnings("unchecked")
	public List<Mailbox> listAllMailboxCreations(Session session)
    {
        String hql = "select u.mailbox from UserCreateJob u order by dateRecorded desc";
        Query query = session.createQuery(hql);
        return (List<Mailbox>) query.list();
    }
    
    /**
     * Each row is an Object[] whose element 0 is the UserCreateJob and element 1 its Mailbox. Rows
     * are ordered by mailbox name ascending and limited to jobs whose failed flag is false.
     */
    @SuppressWarnings("unchecked")
	public List<Object[]> listPendingMailboxCreateJobs(Session session)
    {
        String hql = "select u, u.mailbox from UserCreateJob u where u.failed=:failed order by u.mailbox.name asc";
        Query query = session.createQuery(hql);
        query.setBoolean("failed", false);
        return (List<Object[]>) query.list();
    }

    /**
     * Same two-element rows and order as listPendingMailboxCreateJobs, for every job.
     */
    @SuppressWarnings("unchecked")
	public List<Object[]> listAllMailboxCreateJobs(Session session)
    {
        String hql = "select u, u.mailbox from UserCreateJob u order by u.mailbox.name asc";
        Query query = session.createQuery(hql);
        return (List<Object[]>) query.list();
    }

    
    /**
     * Live ordinary mailboxes of one mail server in the given sync state, in the usual
     * case-insensitive name order.
     */
    @SuppressWarnings("unchecked")
	public List<Mailbox> listAllMailboxesBySyncStatus(Session session, MailServer server, boolean sync)
    {
        String hql = "from Mailbox box where box.sync = :sync and box.deleted=0 and box.distributionList=0 and " +
                "box.mailServer.id=:mailServerId order by UPPER(box.name), UPPER(box.mailbox)";
        Query query = session.createQuery(hql);
        query.setBoolean("sync", sync);
        query.setInteger("mailServerId", server.getIdAsInt());
        return (List<Mailbox>) query.list();
    }

    /**
     * Filters one server's live ordinary mailboxes by the transferred flag. activateMailbox sets
     * that flag directly on journal mailboxes.
     */
    @SuppressWarnings("unchecked")
	public List<Mailbox> listAllMailboxesByTransferredStatus(Session session, MailServer server, boolean transferred)
    {
        String hql = "from Mailbox box where box.transferred = :transferred and box.deleted=0 and box.distributionList=0 and " +
                "box.mailServer.id=:mailServerId order by UPPER(box.name), UPPER(box.mailbox)";
        Query query = session.createQuery(hql);
        query.setBoolean("transferred", transferred);
        query.setInteger("mailServerId", server.getIdAsInt());
        return (List<Mailbox>) query.list();
    }

    /**
     * Combines the transferred and sync flags for one server, with the same order.
     */
    @SuppressWarnings("unchecked")
	public List<Mailbox> listAllMailboxesByTransferredSyncStatus(Session session, MailServer server, boolean transferred, boolean sync)
    {
        String hql = "from Mailbox box where box.transferred = :transferred and box.sync = :sync and box.deleted=0 and box.distributionList=0 and " +
                "box.mailServer.id=:mailServerId order by UPPER(box.name), UPPER(box.mailbox)";
        Query query = session.createQuery(hql);
        query.setBoolean("transferred", transferred);
        query.setBoolean("sync", sync);
        query.setInteger("mailServerId", server.getIdAsInt());
        return (List<Mailbox>) query.list();
    }

    /**
     * distributionList=1 selects distribution lists only, the inverse of the usual mailbox filter.
     */
    @SuppressWarnings("unchecked")
    public List<Mailbox> listAllDistributionListsBySyncStatus(Session session, boolean sync)
    {
        String hql = "from Mailbox box where box.sync = :sync and box.deleted=0 and box.distributionList=1 order by UPPER(box.name), UPPER(box.mailbox)";
        Query query = session.createQuery(hql);
        query.setBoolean("sync", sync);
        return (List<Mailbox>) query.list();
    }
    
    /**
     * Distribution lists tied to one LDAP server in the given sync state.
     */
    @SuppressWarnings("unchecked")
    public List<Mailbox> listDistributionListsBySyncStatus(Session session, LdapServer server, boolean sync)
    {
        String hql = "from Mailbox box where box.sync = :sync and box.ldapServer.id = :ldapServerId  and box.deleted=0 and box.distributionList=1 order by UPPER(box.name), UPPER(box.mailbox)";
        Query query = session.createQuery(hql);
        query.setBoolean("sync", sync);
        query.setInteger("ldapServerId", server.getIdAsInt());
        return (List<Mailbox>) query.list();
    }
    
    /**
     * Every live distribution list in any sync state.
     */
    @SuppressWarnings("unchecked")
    public List<Mailbox> listAllDistributionLists(Session session)
    {
        String hql = "from Mailbox box where box.deleted=0 and box.distributionList=1 order by UPPER(box.name), UPPER(box.mailbox)";
        Query query = session.createQuery(hql);
        return (List<Mailbox>) query.list();
    }
    
    /**
     * Live distribution lists of one LDAP server in any sync state.
     */
    @SuppressWarnings("unchecked")
    public List<Mailbox> listDistributionLists(Session session, LdapServer server)
    {
        String hql = "from Mailbox box where box.deleted=0 and box.ldapServer.id = :ldapServerId and box.distributionList=1 order by UPPER(box.name), UPPER(box.mailbox)";
        Query query = session.createQuery(hql);
        query.setInteger("ldapServerId", server.getIdAsInt());
        return (List<Mailbox>) query.list();
    }

    /**
     * Live ordinary mailboxes on one mail server in the given sync state. The MailServer and
     * LdapServer overloads differ only in which server link they match.
     */
    @SuppressWarnings("unchecked")
	public List<Mailbox> listMailboxesBySyncStatus(Session session, MailServer server, boolean sync)
    {
        String hql = "from Mailbox box where box.sync = :sync and box.mailServer.id = :mailServerId and box.deleted=0 and box.distributionList=0 order by UPPER(box.name), UPPER(box.mailbox)";
        Query query = session.createQuery(hql);
        query.setBoolean("sync", sync);
        query.setInteger("mailServerId", server.getIdAsInt());
        return (List<Mailbox>) query.list();
    }
    
    /**
     * Matches the mailbox's LDAP server link and excludes distribution lists.
     */
    @SuppressWarnings("unchecked")
	public List<Mailbox> listMailboxesBySyncStatus(Session session, LdapServer server, boolean sync)
    {
        String hql = "from Mailbox box where box.sync = :sync and box.ldapServer.id = :ldapServerId  and box.deleted=0 and box.distributionList=0 order by UPPER(box.name), UPPER(box.mailbox)";
        Query query = session.createQuery(hql);
        query.setBoolean("sync", sync);
        query.setInteger("ldapServerId", server.getIdAsInt());
        return (List<Mailbox>) query.list();
    }    
    
    /**
     * Unlike the LdapServer overload of listMailboxesBySyncStatus, this has no distributionList
     * filter, so mailboxes and distribution lists come back together.
     */
    @SuppressWarnings("unchecked")
	public List<Mailbox> listAllMailboxesBySyncStatus(Session session, LdapServer server, boolean sync)
    {
        String hql = "from Mailbox box where box.sync = :sync and box.ldapServer.id = :ldapServerId  and box.deleted=0 order by UPPER(box.name), UPPER(box.mailbox)";
        Query query = session.createQuery(hql);
        query.setBoolean("sync", sync);
        query.setInteger("ldapServerId", server.getIdAsInt());
        return (List<Mailbox>) query.list();
    }    

    /**
     * Takes the first row from listByAddress and returns null when nothing matches. When several
     * mailboxes match, it logs a warning naming the one chosen. Deleted mailboxes and distribution
     * lists are not filtered out on this path, and a null server searches every server.
     */
    public Mailbox loadByAddress(Session session, String address, MailServer server)
    {
        Mailbox box = null;

        List<Mailbox> results = listByAddress(session, address, server);
        if (!EmptyUtil.isEmpty(results))
        {
            box = results.get(0);
            if (results.size() > 1)
            {
                logger.warn(new StringBuilder("Multiple mailbox results returned for address [")
                        .append(address).append("].  Defaulting to first result [").append(box.getFullName()).append("]")
                        .toString());
            }
        }
        return box;
    }
    
    public Mailbox loadByAddress(Session session, String address)
    {
    	// A null server means the lookup spans every mail server, with no warning logged.
    	return loadByAddress(session, address, (MailServer)null);
    }

    public Mailbox loadByAddress(Session session, String address, boolean deleted)
    {
        // With a null server the four-argument listByAddress logs its no-server warning and
        // searches every server.
        return loadByAddress(session, address, deleted, null);
    }
    
    /**
     * Same first-hit rule as the overload without a deleted flag. Here only rows whose deleted
     * flag equals the argument are considered.
     */
    public Mailbox loadByAddress(Session session, String address, boolean deleted, MailServer server)
    {
        Mailbox box = null;

        List<?> results = listByAddress(session, address, deleted, server);
        if (!EmptyUtil.isEmpty(results))
        {
            box = (Mailbox) results.get(0);
            if (results.size() > 1)
            {
                logger.warn(new StringBuilder("Multiple mailbox results returned for address [")
                        .append(address).append("].  Defaulting to first result [").append(box.getFullName()).append("]")
                        .toString());
            }
        }
        return box;
    }

    @SuppressWarnings("unchecked")
	public List<Mailbox> listByAddress(Session session, String address)
    {
        // Address lookup over every mail server.
        return listByAddress(session, address, (MailServer)null);
    }
    
    /**
     * Matches the address, ignoring case, against the primary mailbox field or any alias. The left
     * outer join keeps mailboxes that have no aliases, and distinct stops a mailbox from repeating
     * once per alias row. A null server adds no server clause and logs nothing. A null address
     * logs a warning and returns null.
     */
    @SuppressWarnings("unchecked")
	public List<Mailbox> listByAddress(Session session, String address, MailServer server)
    {
        if(address != null)
        {
            String hql = "select distinct box from Mailbox as box left outer join box.mailboxAliases as alias where (lower(box.mailbox) = lower(:address) or lower(alias.emailAddress) = lower(:address))";
            // The server clause must stay paired with the serverId binding below.
            if(server != null)
            {
            	hql = hql + " and box.mailServer.id =:serverId";
            }
            
            Query query = session.createQuery(hql);
            query.setString("address", address.toLowerCase());
            if(server != null)
            {
            	query.setInteger("serverId", server.getIdAsInt());
            }
            return (List<Mailbox>) query.list();
        }else
        {
            logger.warn("Null address specified for during mailbox query.");
        }
        return null;
    }

    @SuppressWarnings("unchecked")
	public List<Mailbox> listByAddress(Session session, String address, boolean deleted)
    {
        return listByAddress(session, address, deleted, null);
    }
    
    /**
     * Same match as the MailServer overload, plus an exact deleted-flag filter. A null server
     * still runs the query across every server, after logging a warning. address must not be null,
     * because it is lowercased before binding.
     */
    @SuppressWarnings("unchecked")
    public List<Mailbox> listByAddress(Session session, String address, boolean deleted, MailServer server)
    {
        String hql = "select distinct box from Mailbox as box left outer join box.mailboxAliases as alias where (lower(box.mailbox) = lower(:address) or lower(alias.emailAddress) = lower(:address)) and box.deleted=:deleted";
        if(server != null)
        {
            hql = hql + " and box.mailServer.id =:serverId";
        }else
        {
        	logger.warn("No Mail Server specified for during mailbox query.");
        }
        
        Query query = session.createQuery(hql);
        query.setString("address", address.toLowerCase());
        query.setBoolean("deleted", deleted);
        if(server != null)
        {
            query.setInteger("serverId", server.getIdAsInt());
        }
        return (List<Mailbox>) query.list();
    }
 
    
    /**
     * Looks up the LDAP user's primary email address within the mail server linked to the LDAP
     * server. Only if that misses does it try each alias, in the collection's iteration order,
     * stopping at the first hit. Returns null when nothing matches. If the LDAP server has no mail
     * server, every lookup spans all servers.
     */
    public Mailbox loadByUser(Session session, LdapServer server, ILdapUser user) throws Exception
    {
        String address = user.getEmailAddress();
        Mailbox mailbox = loadByAddress(session, address, server.getMailServer());
        if(mailbox == null && !EmptyUtil.isEmpty(user.getAliases()))
        {
            Collection<String> aliases = user.getAliases();
            for(String addr : aliases)            
            {
                mailbox = loadByAddress(session, addr, server.getMailServer());
                if(mailbox != null)
                {
                    break;
                }
            }
        }
        return mailbox;
    }
    
    /**
     * Same search order as the overload above, restricted to rows whose deleted flag equals the
     * argument.
     */
    public Mailbox loadByUser(Session session, LdapServer server, ILdapUser user, boolean deleted) throws Exception
    {
        String address = user.getEmailAddress();
        Mailbox mailbox = loadByAddress(session, address, deleted, server.getMailServer());
        if(mailbox == null && !EmptyUtil.isEmpty(user.getAliases()))
        {
            Collection<String> aliases = user.getAliases();
            for(String addr : aliases)            
            {
                mailbox = loadByAddress(session, addr, deleted, server.getMailServer());
                if(mailbox != null)
                {
                    break;
                }
            }
        }
        return mailbox;
    }
    
    /**
     * Clears the mailbox link on every Recipient that points at this mailbox and keeps the
     * recipients themselves. attachMailboxForRecipient sets such links again by address.
     */
    public void detachMailboxForRecipient(Session session, Mailbox mailbox){
        
        String hql = "update Recipient r set r.mailbox=null where r.mailbox.id=:mailboxId";
        Query q = session.createQuery(hql);
        q.setInteger("mailboxId", mailbox.getIdAsInt());
        q.executeUpdate();
    }
    
    /**
     * Clears the journal reference of any MailServer whose journal is this mailbox. The server
     * rows themselves are kept.
     */
    public void detachMailboxForServer(Session session, Mailbox mailbox){
        
        String hql = "update MailServer m set m.journal=null where m.journal.id=:mailboxId";
        Query q = session.createQuery(hql);
        q.setInteger("mailboxId", mailbox.getIdAsInt());
        q.executeUpdate();
    }
    
    /**
     * Bulk form of detachMailboxForRecipient, selected by the sync flag of the linked mailbox
     * instead of a single id.
     */
    public void bulkDetachMailboxForRecipient(Session session, boolean enabled){
        
        String hql = "update Recipient r set r.mailbox=null where r.mailbox.sync=:enabled";
        Query q = session.createQuery(hql);
        q.setBoolean("enabled", enabled);
        q.executeUpdate();
    }
    
    /**
     * Bulk form of detachMailboxForServer, selected by the sync flag of each server's journal
     * mailbox.
     */
    public void bulkDetachMailboxForServer(Session session, boolean enabled){
        
        String hql = "update MailServer m set m.journal=null where m.journal.sync=:enabled";
        Query q = session.createQuery(hql);
        q.setBoolean("enabled", enabled);
        q.executeUpdate();
    }
    
    /**
     * Soft delete: sets deleted=1 and clears userID, mailbox, username, password and domain on
     * every non-list mailbox with the given sync state. Because the mailbox field is cleared,
     * primary-address lookups no longer find these rows; alias rows are not touched.
     * listMailboxesForDeletion then finds them by the deleted flag.
     */
    public void bulkMarkMailboxDeleted(Session session, boolean enabled){
        
        
        String hql0 = "update Mailbox m set m.deleted=1, m.userID=null, m.mailbox=null,m.username=null,m.password=null,m.domain=null where m.sync=:enabled and m.distributionList=0";
        Query q = session.createQuery(hql0);
        q.setBoolean("enabled", enabled);
        q.executeUpdate();
        
        
    }
    
    /**
     * Raw-SQL counterpart of purgeMailbox for every mailbox with the given sync value.
     * Distribution lists are covered too, since neither the matching subquery nor the final delete
     * filters distributionList.
     */
    public void bulkDeleteMailboxesRaw(Session session, boolean enabled){
        
        // Recipients and mail-server journal references to the matching mailboxes are cleared
        // first, then what hangs off them is removed as purgeMailbox removes it. Only then are the
        // mailboxes deleted, so no row is left pointing at a removed mailbox.
        String sql0 = "UPDATE ExchangeSync.Recipient SET mailboxId=null WHERE ID IN (SELECT R.ID FROM ExchangeSync.Recipient R "+
                "INNER JOIN Mailbox M ON M.ID = R.mailboxId WHERE M.sync=:enabled)";
                      
        String sql1 = "UPDATE ExchangeSync.MailServer SET journalMailboxId=null WHERE ID IN (SELECT S.ID FROM ExchangeSync.MailServer S "+
        "INNER JOIN Mailbox M ON M.ID = S.journalMailboxId WHERE M.sync=:enabled)";
        
        SQLQuery sql = session.createSQLQuery(sql0);
        sql.setBoolean("enabled", enabled);
        sql.executeUpdate();
        
        sql = session.createSQLQuery(sql1);
        sql.setBoolean("enabled", enabled);
        sql.executeUpdate();
        
        // The same subquery text is spliced into each statement, so every statement reads the
        // matching mailbox ids again while those rows still exist. enabled is bound separately on
        // each one.
        String matching = "(SELECT ID FROM ExchangeSync.Mailbox WHERE sync=:enabled)";
        // Recipients are removed through their messages before the messages themselves. The
        // ImportSource owner link is nulled, and the import source row kept, as in purgeMailbox.
        String[] children = {
            "DELETE FROM ExchangeSync.Recipient WHERE messageId IN (SELECT ID FROM ExchangeSync.Message WHERE mailboxId IN "+ matching +")",
            "DELETE FROM ExchangeSync.DistributionList WHERE parentId IN "+ matching +" OR childId IN "+ matching,
            "UPDATE ExchangeSync.ImportSource SET ownerMailboxId=NULL WHERE ownerMailboxId IN "+ matching,
            "DELETE FROM ExchangeSync.Message WHERE mailboxId IN "+ matching,
            "DELETE FROM ExchangeSync.Folder WHERE mailboxId IN "+ matching,
            "DELETE FROM ExchangeSync.MailboxAlias WHERE mailboxId IN "+ matching,
            "DELETE FROM ExchangeSync.Contact WHERE mailboxId IN "+ matching,
            "DELETE FROM ExchangeSync.UserCreateJob WHERE mailboxId IN "+ matching };
        for (String child : children) {
            sql = session.createSQLQuery(child);
            sql.setBoolean("enabled", enabled);
            sql.executeUpdate();
        }
        
        // Runs last, after every child row is gone. It is written in HQL against the mapped
        // Mailbox entity.
        String hql = "delete Mailbox m where m.sync=:enabled";
        Query q = session.createQuery(hql);
        q.setBoolean("enabled", enabled);
        q.executeUpdate();
        
    }
    
    /**
     * Hard-deletes one mailbox and everything keyed to it in a fixed child-first order. Before
     * each step it publishes a label on MailboxPurgeStatus. All steps run in the caller's session
     * and transaction, so committing or rolling back a partial purge is the caller's decision.
     */
    public void purgeMailbox(Session session, Mailbox mailbox){
        
        logger.info(new StringBuilder("Purging mailbox [").append(mailbox.getName()).append("]").toString());
        
        // Deletes the recipients of this mailbox's own messages. This has to run before the
        // message delete further down, since these recipients belong to those messages.
        String sql0 = "DELETE FROM ExchangeSync.Recipient WHERE ID IN (SELECT R.ID FROM ExchangeSync.Recipient R "+
        "INNER JOIN Message M ON M.ID = R.messageId INNER JOIN Mailbox B ON B.ID = M.mailboxId WHERE B.ID=:mailboxId)";
        
        // This unlinks recipients that point at this mailbox when they belong to other
        // mailboxes' messages. Like detachMailboxForRecipient, it only nulls that link and keeps
        // the recipients.
        String sql1 = "UPDATE ExchangeSync.Recipient SET mailboxId=null WHERE ID IN (SELECT R.ID FROM ExchangeSync.Recipient R "+
        "WHERE R.mailboxId=:mailboxId)";
              
        // Removes distribution-list rows where the mailbox is the parent and where it is the
        // child.
        String sql2 = "DELETE FROM ExchangeSync.DistributionList WHERE parentId=:mailboxId or childId=:mailboxId";
        
        // Keeps the import source and clears only its owner link.
        String sql3 = "UPDATE ImportSource SET ownerMailboxId=NULL WHERE ownerMailboxId=:mailboxId";
              
        String hql1 = "delete Message m where m.mailbox.id = :mailboxId";
        String hql2 = "delete Folder f where f.mailbox.id = :mailboxId";
        String hql3 = "delete MailboxAlias a where a.mailbox.id = :mailboxId";
        String hql4 = "delete Contact c where c.mailbox.id = :mailboxId";
        String hql5 = "delete UserCreateJob u where u.mailbox.id = :mailboxId";
        // The mailbox row is deleted last, after every statement above has removed or unlinked
        // what refers to it.
        String hql6 = "delete Mailbox m where m.id = :mailboxId";
        Query query = null;
        SQLQuery sql = null;

        // Each setStatus call names the mailbox and the step about to run, so the current status
        // shows which part of the purge is in progress.
        MailboxPurgeStatus.getInstance().setStatus(new StringBuilder("[").append(mailbox.getName()).append("] Purging message recipients").toString());
        sql = session.createSQLQuery(sql0);
        // Every statement binds the same integer id, read from the mailbox through getIdAsInt each
        // time.
        sql.setInteger("mailboxId", mailbox.getIdAsInt());
        sql.executeUpdate();        
        
        sql = session.createSQLQuery(sql1);
        sql.setInteger("mailboxId", mailbox.getIdAsInt());
        sql.executeUpdate();
        
        MailboxPurgeStatus.getInstance().setStatus(new StringBuilder("[").append(mailbox.getName()).append("] Purging distribtion list records").toString());
        sql = session.createSQLQuery(sql2);
        sql.setInteger("mailboxId", mailbox.getIdAsInt());
        sql.executeUpdate();        

        MailboxPurgeStatus.getInstance().setStatus(new StringBuilder("[").append(mailbox.getName()).append("] Updating import locations").toString());        
        sql = session.createSQLQuery(sql3);
        sql.setInteger("mailboxId", mailbox.getIdAsInt());
        sql.executeUpdate();
        
        MailboxPurgeStatus.getInstance().setStatus(new StringBuilder("[").append(mailbox.getName()).append("] Purging messages").toString());
        query = session.createQuery(hql1);
        query.setInteger("mailboxId", mailbox.getIdAsInt());
        query.executeUpdate();

        MailboxPurgeStatus.getInstance().setStatus(new StringBuilder("[").append(mailbox.getName()).append("] Purging folders").toString());
        query = session.createQuery(hql2);
        query.setInteger("mailboxId", mailbox.getIdAsInt());
        query.executeUpdate();

        MailboxPurgeStatus.getInstance().setStatus(new StringBuilder("[").append(mailbox.getName()).append("] Purging aliases").toString());
        query = session.createQuery(hql3);
        query.setInteger("mailboxId", mailbox.getIdAsInt());
        query.executeUpdate();  

        MailboxPurgeStatus.getInstance().setStatus(new StringBuilder("[").append(mailbox.getName()).append("] Purging contacts").toString());
        query = session.createQuery(hql4);
        query.setInteger("mailboxId", mailbox.getIdAsInt());
        query.executeUpdate();
        
        MailboxPurgeStatus.getInstance().setStatus(new StringBuilder("[").append(mailbox.getName()).append("] Purging user create jobs").toString());
        query = session.createQuery(hql5);
        query.setInteger("mailboxId", mailbox.getIdAsInt());
        query.executeUpdate();
        
        MailboxPurgeStatus.getInstance().setStatus(new StringBuilder("[").append(mailbox.getName()).append("] Purging mailbox").toString());        
        query = session.createQuery(hql6);
        query.setInteger("mailboxId", mailbox.getIdAsInt());
        query.executeUpdate();
        
        logger.info(new StringBuilder("COMPLETED: Purging mailbox [").append(mailbox.getName()).append("]").toString());
        // Clears the published status once every step has run.
        MailboxPurgeStatus.getInstance().reset();   
        
    }
    
    /**
     * Walks every mailbox row, deleted ones included, and repairs each one. With isTransaction
     * each mailbox gets its own transaction, so a failure stops the loop while earlier commits
     * stand.
     */
    public void repairMailboxIndexStatus(Session session, boolean isTransaction) throws ServiceException{
        List<Mailbox> boxes = listAllMailboxes(session);
        for(Mailbox mailbox : boxes){
            repairMailboxIndexStatus(session, mailbox, isTransaction);
        }
    }
    
    
    /**
     * Only mailboxes now marked not indexed are examined. One marked indexed is left alone even if
     * one of its folders is not indexed.
     */
    public void repairMailboxIndexStatus(Session session, Mailbox mailbox, boolean isTransaction) throws ServiceException{
        if(!mailbox.isIndexed()){
            Transaction tx = null;
            try{
                logger.info(new StringBuilder("Checking/Repairing indexed status for mailbox [").append(mailbox.getEmailAddress()).append("]").toString());
                if(isTransaction){
                    tx = session.beginTransaction();
                }
                // A mailbox counts as indexed only if it has at least one folder and every folder
                // is indexed. Example: folders A indexed, B not, C indexed gives false, and the
                // loop stops at B. No folders at all also gives false.
                List<Folder> folders = mailbox.getFolders();
                boolean indexed = true;                
                if(!EmptyUtil.isEmpty(folders)){
                    for(Folder folder : folders){
                        if(!folder.isIndexed()){
                            indexed = false;
                            break;
                        }                        
                    }
                }else{
                    indexed = false;
                }
                // Only the entity flag changes here. With isTransaction the commit flushes it;
                // otherwise the caller's flush does.
                mailbox.setIndexed(indexed);
                if(isTransaction){
                    tx.commit();
                }
                
            }catch(Exception e){
                // Rolls back only a transaction this method began that is still active.
                if(isTransaction && tx != null && tx.isActive()){
                    tx.rollback();   
                }
                // ServiceException passes through unchanged. Anything else is wrapped, so callers
                // see one exception type.
                if(e instanceof ServiceException){
                    throw (ServiceException)e;
                }
                throw new ServiceException(e);    
            }
            
        }
    }
    
    
    /**
     * Links every Recipient whose address equals the mailbox's email address, ignoring case, to
     * this mailbox, whatever mailbox it pointed at before.
     */
    public void attachMailboxForRecipient(Session session, Mailbox mailbox){
        
        String hql = "update Recipient r set r.mailbox.id=:mailboxId where lower(r.address)=lower(:address)";          
        Query q = session.createQuery(hql);
        q.setInteger("mailboxId", mailbox.getIdAsInt());
        q.setString("address", mailbox.getEmailAddress());
        q.executeUpdate();  
    }
    
    /**
     * Removes this mailbox's messages and their recipients, recipients first since they hang off
     * the messages. Folders, aliases and the mailbox row stay.
     */
    public void bulkDeleteForMailbox(Session session, Mailbox mailbox)
    {
        String hql = "delete Recipient r where r.message.id in (select m.id from Message m where m.mailbox.id=:mailboxId)";
        Query q = session.createQuery(hql);
        q.setInteger("mailboxId", mailbox.getIdAsInt());
        q.executeUpdate();
        hql = "delete Message m where m.mailbox.id=:mailboxId";        
        q = session.createQuery(hql);
        q.setInteger("mailboxId", mailbox.getIdAsInt());
        q.executeUpdate();
    }
    
    /**
     * Deletes every alias row of the mailbox. After this, address lookups can match it only
     * through the primary mailbox field.
     */
    public void bulkDeleteAliases(Session session, Mailbox mailbox){
        String hql = "delete MailboxAlias a where a.mailbox.id =:mailboxId";
        Query q = session.createQuery(hql);
        q.setInteger("mailboxId", mailbox.getIdAsInt());
        q.executeUpdate();      
    }

  /**
   * Passes a null server, so the four-argument form logs its no-server warning and searches every
   * server.
   */
  @SuppressWarnings("unchecked")
  public List<Mailbox> listByAddresses(Session session, Collection<String> addresses,
                    Mailbox excludedMailbox) {
    return listByAddresses(session, addresses, excludedMailbox, null);
  }
  

  /**
   * Finds live ordinary mailboxes whose primary mailbox field or any alias matches one of the
   * given addresses, ignoring case. The search can be limited to one server and can leave out one
   * mailbox by id. Inputs are lowercased into a HashSet, so A@x and a@x are bound only once.
   */
  @SuppressWarnings("unchecked")
  public List<Mailbox> listByAddresses(Session session, Collection<String> addresses,
                    Mailbox excludedMailbox, MailServer server) {
    Collection<String> lowerCaseAddresses = new HashSet<String>(addresses.size());
    for (String address : addresses)
      lowerCaseAddresses.add(address.toLowerCase());
    
    StringBuffer hql = new StringBuffer(
                    "select distinct box from Mailbox as box left outer join box.mailboxAliases "
                                    + "as alias where box.deleted=0 and box.distributionList=0 and ");
    Query query = null;
    if(server != null){
    	hql.append("box.mailServer.id=:serverId and ");
    }else
    {
    	logger.warn("No Mail Server specified for during mailbox query.");
    }
    // box.id <> :id leaves the given mailbox out of the result even when its own addresses are in
    // the list.
    if (excludedMailbox != null) {
      hql.append("box.id <> :id and (lower(box.mailbox) in (:addresses) or lower(alias.emailAddress) in (:addresses2))");
      query = session.createQuery(hql.toString());
      query.setInteger("id", excludedMailbox.getIdAsInt());
    } else {
      hql.append("(lower(box.mailbox) in (:addresses) or lower(alias.emailAddress) in (:addresses2))");
      query = session.createQuery(hql.toString());
    }
    if(server != null){
    	query.setInteger("serverId", server.getIdAsInt());
    }
    // The same lowercased set is bound under both list parameter names, one compared with the
    // mailbox field and one with the alias addresses.
    query.setParameterList("addresses", lowerCaseAddresses);
    query.setParameterList("addresses2", lowerCaseAddresses);
    return (List<Mailbox>) query.list();
  }

  @SuppressWarnings("unchecked")
  public List<Mailbox> listByAddresses(Session session, Collection<String> addresses) {
	    // No exclusion and no server filter, so the no-server warning is logged.
	    return listByAddresses(session, addresses, null, null);
	  }  
  

  @SuppressWarnings("unchecked")
  public List<Mailbox> listByAddresses(Session session, Collection<String> addresses, MailServer server) {
	    // Server-scoped lookup with no excluded mailbox.
	    return listByAddresses(session, addresses, null, server);
	  }  

    
    
    /**
     * Tries address variants in a fixed order and returns the first whose mailbox URL verifies
     * against the mail store: the primary email address, then each alias in iteration order, then
     * the username. It returns that address string, not the URL. Null means none verified, and a
     * warning was logged. An ExchangeSyncException raised while preparing a check propagates and
     * ends the search.
     */
    public String getMailboxAccessPath(IMailStoreAdapter adapter, IMailbox mailbox, MailServer server) throws ExchangeSyncException {
    	
        boolean matchFound = false;
        String alias = mailbox.getEmailAddress();
        
        matchFound = verifyMailboxAccessPath(alias, adapter, server);
        
        if(!matchFound) {
        	Collection<? extends IMailboxAlias> aliases = mailbox.getMailboxAliases();
        	if(!EmptyUtil.isEmpty(aliases)) {
        		for(IMailboxAlias a : aliases) {
        			matchFound = verifyMailboxAccessPath(a.getEmailAddress(), adapter, server);
        			if(matchFound) {
        				alias = a.getEmailAddress();
        				break;
        			}
        		}
        	}
        	
        	// The username is the last resort, tried only after the primary address and every
        	// alias have failed.
        	if(!matchFound) {
        		alias = mailbox.getUsername();
        		matchFound = verifyMailboxAccessPath(alias, adapter, server);
        	}
        }
        
        // Example: primary address fails, two aliases fail, username fails, so null is returned
        // after one warning naming the primary address.
        if(!matchFound) {
            logger.warn(new StringBuilder("Failed to verify mailbox [")
            .append(mailbox.getEmailAddress()).append("] using any url").toString());
        	
            return null;
        }
        
        return alias;
    	
    }
    
    
    /**
     * Resolves the host and the backup authenticator for the address from the adapter and builds
     * the mailbox URL through MailServerService. It then connects and tests the escaped URI. A
     * true test result, or a 440 or 401 response, counts as verified. Any other exception is
     * logged and gives false, so the caller moves on to the next variant.
     */
    private boolean verifyMailboxAccessPath(String alias, IMailStoreAdapter adapter, MailServer server) throws ExchangeSyncException {
    	boolean ok = false;
    	// These lookups run outside the try and before any connection, so an ExchangeSyncException
    	// from them reaches the caller directly.
    	IMailStoreHost host = adapter.getMailboxHost(server, alias);
        IMailStoreAuthenticator auth = adapter.getBackupAuthenticator(server);
        MailServerService mservice = ServiceLocator.locate(MailServerService.class);
        HttpURL url = mservice.getMailMailboxUrl(host, alias);
        logger.info(new StringBuilder("Verifying mailbox url [").append(url.toString()).append("]").toString());
        try {
        	// Each check connects afresh with this host and authenticator. The finally block
        	// disconnects after every attempt, whether it succeeded or not.
        	adapter.connect(server, host, auth);
        	ok = adapter.test(host, url.getEscapedURI());
        }catch(HTTPResponseException e) {
    		// 440 (login timeout) and 401 (unauthorized) still show that the mailbox url exists
    		if(e.getCode() == 440 || e.getCode() == 401) {
    			ok = true;    		    		
    	    	// The early return still runs the finally block, so the adapter is disconnected on
    	    	// this path too.
    	    	return ok;
    		}
        	logger.warn(new StringBuilder("Failed to verify mailbox url [")
        	.append(url).append("] continuiing to next variant").toString());			
    	}catch(Exception e) {
        	logger.warn(new StringBuilder("Failed to verify mailbox url [")
        	.append(url).append("] continuiing to next variant").toString());	
        }finally {
        	adapter.disconnect();
        }    
        
        // False here means either the test returned false or an exception other than a 440 or 401
        // response was logged.
        return ok;
        
    }    
     
}
