/*
 * Represents one mailbox belonging to a MailServer, with its credentials, archive and sync flags,
 * aliases, folders and members, and answers both the IMailbox and ILdapUser interfaces. Most
 * methods store and return fields. The derived ones are isEnabled, which combines sync and
 * deleted; getAliases, which turns the attached alias objects into lower-case address strings;
 * isJournalMailbox, which checks the owning server's journal; and compareTo, which orders by name
 * followed by address. getEmailAddress and getFullName answer from the mailbox and name fields, so
 * there are no separate fields behind them.
 */
package com.fenmeto.everymail.journal.web.domain;

import com.fenmeto.everymail.journal.domain.DomainObject;
import com.fenmeto.everymail.journal.web.interfaces.ILdapUser;
import com.fenmeto.everymail.journal.web.interfaces.IMailbox;
import com.fenmeto.everymail.journal.web.interfaces.IMailboxAlias;
import com.fenmeto.util.EmptyUtil;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class Mailbox extends DomainObject implements ILdapUser, IMailbox
{
    private static final long serialVersionUID = -4608160108087653783L;

    private String            userID;
    private String            name;
    private String            mailbox;
    private String            username;
    private String            password;
    private String            domain;
    /**
     * This back reference may be null. Both getMailServerId and isJournalMailbox check it before
     * use.
     */
    private MailServer        mailServer;
    private LdapServer        ldapServer;
    private ImportSource      importSource;

    private List<Message>     messages;
    private List<IMailboxAlias>  mailboxAliases;
    private List<Mailbox>        members;
    private boolean           archived;
    private boolean           sync;
    private boolean           indexed;
    private boolean           ldapEnabled;
    private boolean           unavailable;
    private boolean           transferred;
    private boolean           imported;
    private boolean           deleted;
    private boolean           distributionList;
    private boolean           mailboxAccessPathVerified;
    private boolean           repairFolders; 
    /**
     * itemCount starts at 0, and mailboxQuotaKB below starts at -1 rather than 0 until a setter
     * changes it.
     */
    private long              itemCount   = 0;
    private long              mailboxQuotaKB = -1;
    private Date              dateArchived;
    private Date              contactSynchronizeLastRun;
    private String            mailboxAccessPath;

    private List<Folder>      folders;

    public Mailbox()
    {
    }

    public MailServer getMailServer()
    {
        return mailServer;
    }

    public void setMailServer(MailServer server)
    {
        mailServer = server;
    }

    /**
     * The address is the mailbox field itself, so setMailbox also changes what getEmailAddress,
     * and therefore compareTo, returns.
     */
    public String getEmailAddress()
    {
        return getMailbox();
    }

    public void setMailbox(String mailbox)
    {
        this.mailbox = mailbox;
    }

    public String getMailbox()
    {
        return mailbox;
    }

    public List<Message> getMessages()
    {
        return messages;
    }

    public void setMessages(List<Message> messages)
    {
        this.messages = messages;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public LdapServer getLdapServer()
    {
        return ldapServer;
    }

    public void setLdapServer(LdapServer ldapServer)
    {
        this.ldapServer = ldapServer;
    }

    /**
     * This returns the same name field as getName, so the two can never differ.
     */
    public String getFullName()
    {
        return name;
    }

    public String getUserID()
    {
        return this.userID;
    }

    public void setUserID(String userId)
    {
        this.userID = userId;
    }

    public boolean isArchived()
    {
        return archived;
    }

    public void setArchived(boolean archived)
    {
        this.archived = archived;
    }

    public Date getDateArchived()
    {
        return dateArchived;
    }

    public void setDateArchived(Date archivedDate)
    {
        this.dateArchived = archivedDate;
    }

    public boolean isSync()
    {
        return sync;
    }

    public void setSync(boolean sync)
    {
        this.sync = sync;
    }

    public String getDomain()
    {
        return domain;
    }

    public void setDomain(String domain)
    {
        this.domain = domain;
    }

    /**
     * Only sync and deleted decide the result: sync true with deleted false gives true, and sync
     * true with deleted true gives false. Flags such as archived or unavailable play no part.
     */
    public boolean isEnabled()
    {
        if (sync && (!deleted))
        {
            return true;
        }
        
        return false;
    }

    public boolean isIndexed()
    {
        return indexed;
    }

    public void setIndexed(boolean indexed)
    {
        this.indexed = indexed;
    }

    public boolean isLdapEnabled()
    {
        return ldapEnabled;
    }

    public void setLdapEnabled(boolean ldap)
    {
        ldapEnabled = ldap;
    }

    public List<Folder> getFolders()
    {
        return folders;
    }

    public void setFolders(List<Folder> folders)
    {
        this.folders = folders;
    }

    public boolean isUnavailable()
    {
        return unavailable;
    }

    public void setUnavailable(boolean unavailable)
    {
        this.unavailable = unavailable;
    }

    public long getItemCount()
    {
        return itemCount;
    }

    public void setItemCount(long itemCount)
    {
        this.itemCount = itemCount;
    }

    public Collection<String> getAliases()
    {

        Collection<String> list = null;

        List<IMailboxAlias> aliases = getMailboxAliases();

        if (!EmptyUtil.isEmpty(aliases))
        {
            // The Vector is sized to the alias count, but aliases with an empty address are
            // skipped, so it can end up smaller. The method returns null when there is no alias
            // list or it is empty, and an empty collection when every alias address is empty.
            list = new Vector<String>(aliases.size());

            for (IMailboxAlias alias : aliases)
            {
                if (!EmptyUtil.isEmpty(alias.getEmailAddress()))
                {
                    list.add(alias.getEmailAddress().trim().toLowerCase());
                }
            }
        }
        return list;
    }

    public List<IMailboxAlias> getMailboxAliases()
    {
        return mailboxAliases;
    }

    public void setMailboxAliases(List<IMailboxAlias> mailboxAliases)
    {
        this.mailboxAliases = mailboxAliases;
    }

    public boolean isTransferred()
    {
        return transferred;
    }

    public void setTransferred(boolean transferred)
    {
        this.transferred = transferred;
    }

    public boolean isJournalMailbox()
    {
        // The null checks run first, so a mailbox with no server, or whose server has no journal,
        // gives false. The final test uses equals rather than identity, so the result follows
        // however equals is defined for these objects.
        if (getMailServer() != null && getMailServer().getJournal() != null && getMailServer().getJournal().equals(this))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    public boolean isDeleted()
    {
        return deleted;
    }

    public void setDeleted(boolean deleted)
    {
        this.deleted = deleted;
    }

    public boolean isDistributionList()
    {
        return distributionList;
    }

    public void setDistributionList(boolean distributionList)
    {
        this.distributionList = distributionList;
    }

    public List<Mailbox> getMembers()
    {
        return members;
    }

    public void setMembers(List<Mailbox> members)
    {
        this.members = members;
    }

    public Date getContactSynchronizeLastRun()
    {
       return contactSynchronizeLastRun;
    }
    
    public void setContactSynchronizeLastRun(Date contactSynchronizeLastRun)
    {
       this.contactSynchronizeLastRun = contactSynchronizeLastRun;
    }

    public int compareTo(IMailbox o)
    {
        return (getName() + getEmailAddress()).compareTo(o.getName() + o.getEmailAddress());
    }

    public long getMailboxQuotaKB()
    {
       return mailboxQuotaKB;
    }

    public void setMailboxQuotaKB(long mailboxQuotaKB)
    {
       this.mailboxQuotaKB = mailboxQuotaKB;
    }

    public String getMailboxAccessPath()
    {
       return mailboxAccessPath;
    }

    public void setMailboxAccessPath(String mailboxAccessPath)
    {
       this.mailboxAccessPath = mailboxAccessPath;
    }

    public Serializable getMailServerId()
    {
        // When there is no server, the method returns null instead of throwing; otherwise it
        // returns the server's getId value.
        return mailServer == null ? null : mailServer.getId();
    }

    public boolean isMailboxAccessPathVerified()
    {
       return mailboxAccessPathVerified;
    }

    public void setMailboxAccessPathVerified(boolean mailboxAccessPathVerified)
    {
       this.mailboxAccessPathVerified = mailboxAccessPathVerified;
    }

   
    public boolean isRepairFolders()
    {
       return repairFolders;
    }

    
    public void setRepairFolders(boolean repairFolders)
    {
       this.repairFolders = repairFolders;
    }

    
    public boolean isImported()
    {
       return imported;
    }

    
    public void setImported(boolean imported)
    {
       this.imported = imported;
    }

    
    public ImportSource getImportSource()
    {
       return importSource;
    }

    
    public void setImportSource(ImportSource importSource)
    {
       this.importSource = importSource;
    }


}
