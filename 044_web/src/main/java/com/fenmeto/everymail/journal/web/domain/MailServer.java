/*
 * Holds the settings of one mail server connection: host, port and protocol, journaling options,
 * authentication, and its mailboxes and email domains, as a serializable domain object. Most
 * members just store and return a field. The domain helpers derive values instead:
 * getEmailDomainsAsArray and getEmailDomainsAsSortedArray parse the delimited emailDomains string,
 * while getEmailDomainSet reads the separate list of EmailDomain objects and keeps only selected
 * ones. The journal Mailbox stored here is what Mailbox.isJournalMailbox compares against, and
 * each Mailbox points back to its server through getMailServer.
 */
package com.fenmeto.everymail.journal.web.domain;

import com.fenmeto.everymail.journal.domain.DomainObject;
import com.fenmeto.everymail.journal.web.annotations.Clob;
import com.fenmeto.everymail.journal.web.interfaces.IMailServer;
import com.fenmeto.util.EmptyUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class MailServer extends DomainObject implements IMailServer
{

    private static final long      serialVersionUID        = 2477912427718191165L;

    private String                 name;
    private String                 host;
    private StoreProtocol          protocol;
    private int                    port;
    private Date                   dateCreated;
    private String                 exchangeMailboxPath;
    private String                 exchangePublicPath;
    private String                 journalUser;
    private String                 journalPass;
    private String                 journalMailbox;
    private MailServerType         mailServerType;
    /**
     * A newly built server starts with active, secure, journalNDR and formBasedAuth off, and
     * journalActive, journalDelete, publicActive, internalOnly and envelopeJournalingEnabled on.
     * It keeps these values until the setters change them.
     */
    private boolean                secure                  = false;
    private boolean                active                  = false;
    private boolean                journalActive           = true;
    private boolean                journalDelete           = true;
    private boolean                journalNDR              = false;
    private boolean                publicActive            = true;
    private boolean                internalOnly            = true;
    private boolean                envelopeJournalingEnabled = true;
    private boolean                formBasedAuth = false;
    /**
     * This default path stays in place until setFormBasedAuthUri replaces it, and it is kept even
     * while formBasedAuth is false.
     */
    private String                 formBasedAuthUri      = "/exchweb/bin/auth/owaauth.dll";
    
    /**
     * This is the raw delimited domain string that getEmailDomainsAsArray splits. It is separate
     * from the domains list that getEmailDomainSet reads, so setting one does not change the
     * other.
     */
    @Clob
    private String                 emailDomains;
    
    /**
     * The three mailbox lists are stored independently. Nothing in this class derives
     * enabledMailboxes or nonDistributionMailboxes from mailboxes, so callers must keep them
     * consistent.
     */
    private List<Mailbox>          mailboxes;
    private List<Mailbox>          enabledMailboxes;
    private List<Mailbox>          nonDistributionMailboxes;
    
    private List<LdapServer>       ldapServers;
    private List<EmailDomain>      domains;

    /**
     * Mailbox.isJournalMailbox compares a mailbox against this value with equals, after checking
     * that both the server and this journal are non-null.
     */
    private Mailbox                journal;
    
    private DomainAuthenticator   journalAuthenticator;
    private DomainAuthenticator   backupAuthenticator;
    
    // Not saved in database.. just tracked while in memory
    private transient int          messageCount;
    /**
     * Because transient also excludes both counts from Java serialization, a deserialized copy
     * reads them as 0 until they are set again.
     */
    private transient int          activeMailboxCount;
    
    /**
     * The no-argument constructor leaves every list and reference null and the flags at the
     * defaults above, so callers must set the lists before iterating them.
     */
    public MailServer()
    {
    }

    public Date getDateCreated()
    {
        return dateCreated;
    }

    
    public void setDateCreated(Date dateCreated)
    {
        this.dateCreated = dateCreated;
    }

    public String getHost()
    {
        return host;
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    public List<Mailbox> getMailboxes()
    {
        return mailboxes;
    }

    public void setMailboxes(List<Mailbox> mailboxes)
    {
        this.mailboxes = mailboxes;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getPort()
    {
        return port;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    public StoreProtocol getProtocol()
    {
        return protocol;
    }

    public void setProtocol(StoreProtocol protocol)
    {
        this.protocol = protocol;
    }

    public String getExchangeMailboxPath()
    {
        return exchangeMailboxPath;
    }

    public void setExchangeMailboxPath(String exchangeMailboxPath)
    {
        this.exchangeMailboxPath = exchangeMailboxPath;
    }

    public String getExchangePublicPath()
    {
        return exchangePublicPath;
    }

    public void setExchangePublicPath(String exchangePublicPath)
    {
        this.exchangePublicPath = exchangePublicPath;
    }

    public boolean isSecure()
    {
        return secure;
    }

    public void setSecure(boolean secure)
    {
        this.secure = secure;
    }

    public String getJournalMailbox()
    {
        return journalMailbox;
    }

    public void setJournalMailbox(String journalMailbox)
    {
        this.journalMailbox = journalMailbox;
    }

    public String getJournalPass()
    {
        return journalPass;
    }

    public void setJournalPass(String journalPass)
    {
        this.journalPass = journalPass;
    }

    public String getJournalUser()
    {
        return journalUser;
    }

    public void setJournalUser(String journalUser)
    {
        this.journalUser = journalUser;
    }

        
    public String getEmailDomains()
    {
        return emailDomains;
    }

    public void setEmailDomains(String emailDomains)
    {
        this.emailDomains = emailDomains;
    }

    
    
    public boolean isActive()
    {
        return active;
    }

    
    public void setActive(boolean active)
    {
        this.active = active;
    }

    public int getMessageCount()
    {
        return messageCount;
    }

    
    public void setMessageCount(int messageCount)
    {
        this.messageCount = messageCount;
    }

    
    public Mailbox getJournal() 
    {
        return journal;
    }

    
    public void setJournal(Mailbox journal)
    {
        this.journal = journal;
    }

    public boolean isJournalActive()
    {
        return journalActive;
    }

    
    public void setJournalActive(boolean journalActive)
    {
        this.journalActive = journalActive;
    }

    
    public boolean isPublicActive()
    {
        return publicActive;
    }

    
    public void setPublicActive(boolean publicActive)
    {
        this.publicActive = publicActive;
    }
    
    // Splits the lower-cased domain list on commas or semicolons
    public String[] getEmailDomainsAsArray()
    {
        // This stays null, and is returned as null, when isEmpty reports emailDomains as empty, so
        // callers must check for null before using the array.
        String[] arr = null;
        
        // A run of commas or semicolons, with any whitespace around it, counts as one separator.
        // For example, "A.com; B.org,,c.net" becomes ["a.com","b.org","c.net"]. Whitespace at the
        // very start or end of the whole string is kept, a leading separator yields an empty first
        // element, and a trailing separator adds nothing.
        if(! isEmpty(emailDomains))
            arr = emailDomains.toLowerCase().split("\\s*[;,]+\\s*");
        
        return arr;
    }
    
    public String[] getEmailDomainsAsSortedArray()
    {
        // A new array comes from each call to getEmailDomainsAsArray, so sorting it in place
        // leaves emailDomains unchanged. Entries are already lower-cased, so plain String order
        // sorts them alphabetically, and a null result passes straight through.
        String[] domains = getEmailDomainsAsArray();
        
        if(! isEmpty(domains))
            Arrays.sort(domains);
        
        return domains;
    }
    
    public Set<String> getEmailDomainSet()
    {
        Set<String> domainSet = null;    
        List<com.fenmeto.everymail.journal.web.domain.EmailDomain> domainList = getDomains();
        
        // The method returns null when the domains list is null or empty. It returns an empty set
        // when a list exists but no entry is selected.
        if(!EmptyUtil.isEmpty(domainList))
        {
            // The TreeSet keeps entries sorted and drops duplicates after lower-casing. For
            // example, selected entries "A.com" and "a.com" collapse to a single "a.com".
            domainSet = new TreeSet<String>();
            
            for(EmailDomain domain:domainList)
            {
                if(domain.isSelected())
                {
                    domainSet.add(domain.getDomain().toLowerCase());
                }
            }
        }
        
        return domainSet;
    }

    
    public List<Mailbox> getEnabledMailboxes()
    {
        return enabledMailboxes;
    }

    
    public void setEnabledMailboxes(List<Mailbox> enabledMailboxes)
    {
        this.enabledMailboxes = enabledMailboxes;
    }
    
    
   public boolean isJournalDelete()
   {
      return journalDelete;
   }

   
   public void setJournalDelete(boolean journalDelete)
   {
      this.journalDelete = journalDelete;
   }

   
   public boolean isJournalNDR()
   {
      return journalNDR;
   }

   
   public void setJournalNDR(boolean journalNDR)
   {
      this.journalNDR = journalNDR;
   }


   public DomainAuthenticator getJournalAuthenticator()
   {
      return journalAuthenticator;
   }

   
   public void setJournalAuthenticator(DomainAuthenticator domainAuthenticator)
   {
      this.journalAuthenticator = domainAuthenticator;
   }

   public DomainAuthenticator getBackupAuthenticator()
   {
      return backupAuthenticator;
   }

   
   public void setBackupAuthenticator(DomainAuthenticator backupAuthenticator)
   {
      this.backupAuthenticator = backupAuthenticator;
   }

   
   public List<LdapServer> getLdapServers()
   {
      return ldapServers;
   }

   
   public void setLdapServers(List<LdapServer> ldapServers)
   {
      this.ldapServers = ldapServers;
   }

   
   public boolean isInternalOnly()
   {
      return internalOnly;
   }

   
   public void setInternalOnly(boolean internalOnly)
   {
      this.internalOnly = internalOnly;
   }

   public boolean isEnvelopeJournalingEnabled()
   {
      return envelopeJournalingEnabled;
   }

   
   public void setEnvelopeJournalingEnabled(boolean envelopeJournalingEnabled)
   {
      this.envelopeJournalingEnabled = envelopeJournalingEnabled;
   }

   
   public boolean isFormBasedAuth()
   {
      return formBasedAuth;
   }

   
   public void setFormBasedAuth(boolean formBasedAuth)
   {
      this.formBasedAuth = formBasedAuth;
   }

   
   public String getFormBasedAuthUri()
   {
      return formBasedAuthUri;
   }

   
   public void setFormBasedAuthUri(String formBasedAuthUri)
   {
      this.formBasedAuthUri = formBasedAuthUri;
   }

    
   public MailServerType getMailServerType()
   {
      return mailServerType;
   }

    
   public void setMailServerType(MailServerType mailServerType)
   {
      this.mailServerType = mailServerType;
   }

   
   /**
    * Nothing in this class computes this count from the mailbox lists; it holds only what a caller
    * last set.
    */
   public int getActiveMailboxCount()
   {
      return activeMailboxCount;
   }

   
   public void setActiveMailboxCount(int activeMailboxCount)
   {
      this.activeMailboxCount = activeMailboxCount;
   }

   
   public List<EmailDomain> getDomains()
   {
      return domains;
   }

   
   /**
    * The list is stored as given. Unselected entries stay in it, and selection is filtered only
    * later, in getEmailDomainSet.
    */
   public void setDomains(List<EmailDomain> selectedDomains)
   {
      this.domains = selectedDomains;
   }

   public List<Mailbox> getNonDistributionMailboxes()
   {
      return nonDistributionMailboxes;
   }

   
   public void setNonDistributionMailboxes(List<Mailbox> nonDistributionMailboxes)
   {
      this.nonDistributionMailboxes = nonDistributionMailboxes;
   }

}
