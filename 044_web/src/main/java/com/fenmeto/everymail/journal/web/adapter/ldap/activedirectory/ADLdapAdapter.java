package com.fenmeto.everymail.journal.web.adapter.ldap.activedirectory;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.web.interfaces.IAuthenticator;
import com.fenmeto.everymail.journal.web.interfaces.IDomainLdapAdapter;
import com.fenmeto.everymail.journal.web.interfaces.ILdapHost;
import com.fenmeto.everymail.journal.web.interfaces.ILdapQuery;
import com.fenmeto.everymail.journal.web.interfaces.ILdapUser;
import com.fenmeto.everymail.journal.web.util.LDAPUtils;
import com.fenmeto.util.EmptyUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;

import org.apache.log4j.Logger;

public class ADLdapAdapter implements IDomainLdapAdapter
{
	private static Logger log = Logger.getLogger(ADLdapAdapter.class);
	
    private InitialLdapContext ctx;
    private IAuthenticator auth;
    private ILdapHost host;
    private Map<String, MailboxStore> stores;
    
    private boolean connected=false;
    
    protected class MailboxStore
    {
        private Map<String, String> properties;

        public Map<String, String> getProperties()
        {
            return properties;
        }

        public void setProperties(Map<String, String> properties)
        {
            this.properties = properties;
        }
        
        public String getProperty(String key)
        {
            if (this.properties != null)
                return this.properties.get(key);
            else
                return null;
        }
        
        public synchronized void setProperty(String key, String value)
        {
            if (properties == null)
                properties = new HashMap<String, String>();
            properties.put(key, value);
        }
    }
    
    // sAMAccountType values
    public static final int SAM_DOMAIN_OBJECT = 0x0; 
    public static final int SAM_GROUP_OBJECT = 0x10000000;
    public static final int SAM_NON_SECURITY_GROUP_OBJECT = 0x10000001; 
    public static final int SAM_ALIAS_OBJECT = 0x20000000; 
    public static final int SAM_NON_SECURITY_ALIAS_OBJECT = 0x20000001; 
    public static final int SAM_USER_OBJECT = 0x30000000; 
    public static final int SAM_NORMAL_USER_ACCOUNT = 0x30000000; 
    public static final int SAM_MACHINE_ACCOUNT = 0x30000001;
    public static final int SAM_TRUST_ACCOUNT = 0x30000002;
    public static final int SAM_APP_BASIC_GROUP = 0x40000000;
    public static final int SAM_APP_QUERY_GROUP = 0x40000001;
    public static final int SAM_ACCOUNT_TYPE_MAX = 0x7fffffff;
    
    public static final String [] DEFAULT_ATTRIBUTES = { "sAMAccountName", 
                                                  "sAMAccountType", 
                                                  "cn",
                                                  "mail",
                                                  "member",
                                                  "userAccountControl",
                                                  "proxyAddresses",
                                                  "mDBStorageQuota",
                                                  "mDBOverQuotaLimit",
                                                  "mDBOverHardQuotaLimit",
                                                  "homemdb" };
    
    public static final String [] STORE_ATTRIBUTES = { "mDBStorageQuota",
                                                  "mDBOverQuotaLimit",
                                                  "mDBOverHardQuotaLimit" };
    
    public static final String [] TEST_ATTRIBUTES = { "cn" };
    
    public static final String DEFAULT_FILTER_USER = "(&(objectClass=user)(mail=*))";
    public static final String DEFAULT_FILTER_GROUP = "(&(objectClass=group)(mail=*))";
    public static final String DEFAULT_FILTER_ALL = "(&(|((objectClass=user)(objectClass=group)))(mail=*))";
    
    public ADLdapAdapter()
    {
    }

    @Override
    public synchronized void connect(final ILdapHost host, final IAuthenticator auth)
        throws ExchangeSyncException
    {
    	if (log.isDebugEnabled())
    	{
    		log.debug("Connecting");
    		log.debug("Host: " + host.getHost());
    		log.debug("Port: " + host.getPort());
    		log.debug("DN: " + host.getDN());
    		log.debug("Domain: " + host.getDomain());
    		log.debug("Username: " + auth.getUsername());
    		log.debug("Password: ********");
    	}
        this.host = host;
        this.auth = auth;
        
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY,  "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        String username = auth.getUsername();
        if (username != null)
        {
        	if (username.indexOf('@') < 0 && !EmptyUtil.isEmpty(auth.getDomain()))
        		username = username + "@" + auth.getDomain();
        }
        else
        	log.warn("LDAP/AD username is null?");
        env.put(Context.SECURITY_PRINCIPAL, username);
        env.put(Context.SECURITY_CREDENTIALS, auth.getPassword());
        env.put(Context.REFERRAL, "follow");
        String ldapURL = "ldap://" + host.getHost() + ":" + host.getPort();
        env.put(Context.PROVIDER_URL, ldapURL);
        
        try
        {
        	ctx = new InitialLdapContext(env, null);
        }
        catch (NamingException e)
        {
        	
        	if (e instanceof CommunicationException)
        		throw new ExchangeSyncException("LDAP Connection Error - " + e.getExplanation());
        	else if (e instanceof AuthenticationException)
        		throw new ExchangeSyncException("LDAP Authentication Error - " + e.getExplanation());
        	else
        		throw new ExchangeSyncException("LDAP Error - "+ e.getExplanation());
        }
        
        stores = new HashMap<String, MailboxStore>();
        connected=true;
    }

    @Override
    public synchronized void disconnect()
        throws ExchangeSyncException
    {
        connected=false;
    	
    	if (log.isDebugEnabled())
    		log.debug("Disconnecting");
        
        try
        {
            if (ctx != null)
                ctx.close();
        }
        catch (NamingException e)
        {
            throw new ExchangeSyncException(e);
        }
    }

    @Override
    public ILdapUser getUser(final String userId)
        throws ExchangeSyncException
    {
        assertConnected();
    	if (log.isDebugEnabled())
    		log.debug("Get user " + userId);
        
        SearchControls searchCtls = new SearchControls();
        String [] returnedAtts = DEFAULT_ATTRIBUTES;
        String searchFilter;
        searchCtls.setReturningAttributes(returnedAtts);
        searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        
        searchFilter = "(&(|((objectClass=user)(objectClass=group)))(sAMAccountName=" + escapeFilterValue(userId) + "))";
        
        ADLdapUser result = null;
        try
        {
            String searchBase = LDAPUtils.getDN(host, auth);
            NamingEnumeration<?> answer = ctx.search( searchBase, searchFilter, searchCtls );
            int count=0;
            while (answer.hasMoreElements()) 
            {
            	if (count > 0)
            		throw new ExchangeSyncException("More than one result returned for userID:" + userId);
                SearchResult sr = (SearchResult)answer.nextElement();
                if (log.isDebugEnabled())
                	log.debug(">>>" + sr.getName());
                Attributes attrs = sr.getAttributes();
                result = getUserForAttributes(attrs);
                if (result != null)
                	count++;                	
            }
        }
        catch (NamingException e)
        {
            throw new ExchangeSyncException(e);
        }
        return result;
    }
    
    protected Attributes queryUserForID(final String userId)
	throws ExchangeSyncException, NamingException
	{
		assertConnected();
		
	    String searchBase = LDAPUtils.getDN(host, auth);
	    String searchFilter;
	    searchFilter = "(&(|((objectClass=user)(objectClass=group)))(sAMAccountName=" + escapeFilterValue(userId) + "))";
		
		return queryUser(userId, searchBase, searchFilter);
	}
	
	protected Attributes queryUserForDN(final String DN)
		throws ExchangeSyncException, NamingException
	{
		assertConnected();

	    String searchBase = DN;
	    String searchFilter = DEFAULT_FILTER_ALL;
		
		return queryUser(DN, searchBase, searchFilter);
	}
	
	private Attributes queryUser(final String ID, final String searchBase, final String searchFilter)
		throws ExchangeSyncException, NamingException
	{
		Attributes attrs = null;
        String [] returnedAtts = DEFAULT_ATTRIBUTES;
        SearchControls searchCtls = new SearchControls();
        searchCtls.setReturningAttributes(returnedAtts);
        searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        
        NamingEnumeration<?> answer = ctx.search( searchBase, searchFilter, searchCtls );
        int count=0;
        while (answer.hasMoreElements()) 
        {
        	if (count > 0)
        		throw new ExchangeSyncException("More than one result returned for ID:" + ID);
            SearchResult sr = (SearchResult)answer.nextElement();
            if (log.isDebugEnabled())
            	log.debug(">>>" + sr.getName());
            attrs = sr.getAttributes();
            if (attrs != null)
            	count++;
        }	
		
		return attrs;
	}
	
	private ADLdapUser getUserForAttributes(Attributes attrs)
	throws NamingException
	{
		Collection<String> aliasList = null;
		ADLdapUser result = null;
		
        if (attrs != null)
        {
            if (attrs.get("mail") == null || attrs.get("mail").get() == null)
            {
            	log.error("The LDAP 'mail' attribute is null for attributes [" + attrs + "]");
            	return null;
            }

            String mailbox = attrs.get("mail").get().toString();
            
            if (mailbox.toLowerCase().startsWith("systemmailbox{"))
            {
            	log.info("Ignoring AD/LDAP user [" + mailbox + "] as it is a SystemMailbox");
            	return null;
            }
            
            String userID = attrs.get("sAMAccountName").get().toString();
            String fullName = attrs.get("cn").get().toString();
            
            aliasList = getUserAliases(attrs);
            
            result = new ADLdapUser();
            result.setFullName(fullName);
            result.setUserID(userID);
            result.setEmailAddress(mailbox);
            result.setAliases(aliasList);
            result.setDistributionList(isDistributionList(attrs));
            
            /* Enabled state has nothing to do with account being disabled at LDAP level */
            result.setEnabled(true);
            result.setLdapEnabled(true);
            String control = getAttributeValue(attrs, "userAccountControl");
            if (control != null)
            {
            	try
            	{
            		int accessValue = Integer.parseInt(control);
            		accessValue &= 0x02; // bit 1
            		if (accessValue == 2)
            			result.setLdapEnabled(false);
            	}
            	catch (NumberFormatException e)
            	{
            		ErrorHandler.handleWarning(e, "Unable to parse userAccountControl property [" + control + "] as integer for user [" + mailbox + "]");
            	}
            }
            
            // Quota from the user's 'mDBStorageQuota' attribute
            Attribute attQuota = attrs.get("mDBStorageQuota");
            boolean bQuotaObtained = false;
            if (attQuota != null)
            {
                Object objQuota = attQuota.get();
                if (objQuota != null)
                {
                    try
                    {
                        long quota = Long.parseLong(objQuota.toString());
                        result.setMailboxQuotaKB(quota);
                        bQuotaObtained = true;
                    }
                    catch (NumberFormatException e)
                    {
                    	ErrorHandler.handleWarning(e, "Failed to parse storage quota value [" + objQuota.toString() + "] for user [" + mailbox + "]");
                    }
                }
            }
            
            // If no attribute at the user level... check at the mailbox level
            if (!bQuotaObtained)
            {
            	log.info("Getting mailbox quota for user mailbox [" + mailbox + "]");
            	
                Attribute attStore = attrs.get("homemdb");
                if (attStore != null && attStore.get() != null)
                {
                    String mailboxStore = attStore.get().toString();
                    try
                    {
                        MailboxStore store = getMailboxStore(mailboxStore);
                        if (store != null && store.getProperty("mDBStorageQuota") != null)
                        {
                            try
                            {
                                long quota = Long.parseLong(store.getProperty("mDBStorageQuota"));
                                result.setMailboxQuotaKB(quota);
                                log.info("Obtained mailbox quota of " + quota + "kb for user [" + mailbox + "]");
                                bQuotaObtained = true;
                            }
                            catch (NumberFormatException e)
                            {
                            	ErrorHandler.handleWarning(e, "Could not find storage quota value [" + 
                                                           store.getProperty("mDBStorageQuota") + "] for user [" +
                                                           mailbox + "]");
                                log.info("Assuming unknown mailbox quota for user [" + mailbox + "]"); 
                                result.setMailboxQuotaKB(-1L);
                                bQuotaObtained = false;
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        ErrorHandler.handleWarning(e, "Unable to retrieve mailbox store details from [" +
                                                      mailboxStore + "] for mailbox [" + mailbox + "]");
                        log.info("Assuming unknown mailbox quota for user [" + mailbox + "]"); 
                        result.setMailboxQuotaKB(-1L);
                        bQuotaObtained = false;
                    }
                }
            }
        }
        
        return result;
	}
	
    private Collection<String> getUserAliases(Attributes attrs)
    throws NamingException
    {
        Attribute attr = null;
        NamingEnumeration<?> aliases = null;
        Object value = null;
        String address = null;
        Collection<String> aliasList = null;
        
        String mailbox = attrs.get("mail").get().toString();
        
        attr = attrs.get("proxyAddresses");
        if (attr != null)
        {
            aliases = attr.getAll();
            if (aliases != null)
            {
                aliasList = new TreeSet<String>();
        	
                while (aliases.hasMore())
                {
                    value = aliases.next();
                    if (value != null)
                    {
                        address = value.toString().trim().toLowerCase();
                        if (address.startsWith("smtp:"))
                        {
                            address = address.substring(5, address.length());
                            if (!address.equalsIgnoreCase(mailbox))
                                aliasList.add(address);
                        }
                    }
                }
            }
        }
        return aliasList;
    }
    
    private boolean isDistributionList(Attributes attributes)
    throws NamingException
    {
        boolean disti = false;
        Attribute aAccountType = attributes.get("sAMAccountType");
        if (aAccountType != null)
        {
            String strAccountType = aAccountType.get(0).toString();
            if (strAccountType != null)
            {
            	try
            	{
            		int type = Integer.parseInt(strAccountType);
                    disti = (type == SAM_NON_SECURITY_GROUP_OBJECT || type == SAM_GROUP_OBJECT);
            	}
            	catch (NumberFormatException e)
            	{
            		log.warn("Failed to parse sAMAccountType from value [" + strAccountType + "] when detecting distribution list");
            	}
            }
        }
        return disti;
    }
    
    protected Collection<ILdapUser> getMembers(Attributes attrs, String [] attributes, String filter)
    throws NamingException, ExchangeSyncException
    {
    	return getMembers(attrs, attributes, filter, new HashSet<ILdapUser>());
    }
    
    private Collection<ILdapUser> getMembers(Attributes attrs, String [] attributes, String filter, Set<ILdapUser> listsFound)
        throws NamingException, ExchangeSyncException
    {
        Attribute attr = null;
        NamingEnumeration<?> members = null;
        Object value = null;
        Collection<ILdapUser> memberList = null;
        Collection<ILdapUser> recursedList = null;
        ILdapUser member = null;
        Attributes memberAttributes = null;
        attr = attrs.get("member");
        String email = getAttributeValue(attrs, "mail");
        String DN=null;
        if (attr != null)
        {
            members = attr.getAll();
            if (members != null)
            {
                memberList = new HashSet<ILdapUser>();
            
			    while (members.hasMore())
			    {
			        value = members.next();
			        if (value != null)
			        {
			            DN = value.toString();
			            memberAttributes = queryUserForDN(DN);
			            member = getUserForAttributes(memberAttributes);
			            if (member != null)
                        {
                            if (member.isDistributionList())
                            {
                            	if (!listsFound.contains(member))
                            		listsFound.add(member);
                            	else
                            		continue;
                                recursedList = getMembers(memberAttributes, attributes, filter, listsFound); 
                                
                                if (recursedList != null)
                                    memberList.addAll(recursedList);
                                continue;
                            }
                            memberList.add(member);
                        }
                        else
                        {
                        	log.warn("User [" + email + "] listed [" + DN + "] as a list member but no such record could be located in server [" + host.getHost() + "]");
                        }
                    }
                }
            }
        }
        return memberList;
    }
    
    @Override
    public Set<String> getEmailDomains(final String searchBase) throws ExchangeSyncException
    {
        assertConnected();
        
    	Set<String> domains = new TreeSet<String>();
        SearchControls searchCtls = new SearchControls();
        String [] returnedAtts = { "proxyAddresses" };
        String searchFilter = DEFAULT_FILTER_ALL;
        searchCtls.setReturningAttributes(returnedAtts);
        String base = searchBase;
        if (base == null)
        	base = LDAPUtils.getDN(host, auth);
        searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        try
        {
            NamingEnumeration<?> answer = ctx.search( base, searchFilter, searchCtls );
            Attributes attrs = null;
            NamingEnumeration<? extends Attribute> allEnums = null;
            NamingEnumeration<?> enums = null;
            Attribute attr = null;
            String val = null;
            while (answer.hasMoreElements()) 
            { 
                SearchResult sr = (SearchResult)answer.nextElement();
                attrs = sr.getAttributes();
                if (attrs != null)
                {
                    allEnums = attrs.getAll();
                    while (allEnums.hasMoreElements())
                    {
                        attr = allEnums.next();
                        enums = attr.getAll();
                        while (enums.hasMoreElements())
                        {
                            val = enums.next().toString();
                            if (val != null)
                            {
                               val = val.trim().toLowerCase();
                               if (val.startsWith("smtp"))
                               {
                                   val = val.replaceAll("\\s*smtp\\:\\s*[^@]*\\@\\s*", "");
                                   domains.add(val.toLowerCase());
                               }
                            }
                         }
                    }
                }
            }
        }
        catch (NamingException e)
        {
            throw new ExchangeSyncException(e);
        }
        return domains;
    }
    
    @Override
    public Collection<ILdapUser> list(final ILdapQuery query)
        throws ExchangeSyncException
    {
        assertConnected();
       	
    	if (log.isDebugEnabled())
    		log.debug("Returning list of users");
    	
        SearchControls searchCtls = new SearchControls();
        String [] returnedAtts = null;
        if (query != null && query.getAttributes() != null)
            returnedAtts = query.getAttributes();
        else
            returnedAtts = DEFAULT_ATTRIBUTES;
        searchCtls.setReturningAttributes(returnedAtts);
        searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);                

        String searchFilter = null;
        if (query != null && !EmptyUtil.isEmpty(query.getFilter()))
            searchFilter = query.getFilter();
        else
            searchFilter = DEFAULT_FILTER_ALL;
        
        Map<String, ILdapUser> users = new HashMap<String, ILdapUser>();
        try
        {
            String searchBase = query != null ? query.getSearchBase() : null;
            if (searchBase == null)
            	searchBase = LDAPUtils.getDN(host, auth);
            NamingEnumeration<?> answer = ctx.search( searchBase, searchFilter, searchCtls );
            ADLdapUser user = null;
            while (answer.hasMoreElements()) 
            { 
                SearchResult sr = (SearchResult)answer.nextElement();
                if (log.isDebugEnabled())
                	log.debug(">>>" + sr.getName());
                Attributes attrs = sr.getAttributes();
                if (attrs != null)
                {
                    try
                    {
                        user = getUserForAttributes(attrs);
                        if (user != null)
                            users.put(user.getUserID(), user);
                    }
                    catch (NamingException e)
                    {
                        ErrorHandler.handleError(e, "Error retrieving account attributes from LDAP server");
                    }
                }
            }
        }
        catch (NamingException e)
        {
            throw new ExchangeSyncException(e);
        }
        return users.values();
    }
    
    @Override
    public Collection<ILdapUser> listMembers(final ILdapQuery query, final ILdapUser user)
        throws ExchangeSyncException
    {
        Collection<ILdapUser> members = null;
        if (user.isDistributionList())
        {
            try
            {
                Attributes attrs = queryUserForID(user.getUserID());
                String filter = query.getFilter();
                String [] fields = query.getAttributes();
                if (filter == null)
                	filter = DEFAULT_FILTER_ALL;
                if (fields == null)
                	fields = DEFAULT_ATTRIBUTES;
                members = getMembers(attrs, fields, filter);
            }
            catch (NamingException e)
            {
                throw new ExchangeSyncException(e);
            }
        }
        else
        {
        	log.warn("Member list requested for user [" + user.getEmailAddress() + "] but the account is not a distribution list"); 
        }
        return members;
    }
    
    private String getAttributeValue(Attributes attrs, String key)
    throws NamingException
    {
        Attribute att = attrs.get(key);
        if (att != null)
        {
            Object value = att.get();
            if (value != null)
                return value.toString();
        }
        return null;
    }
    
    // Escapes LDAP filter special characters in an assertion value
    private static String escapeFilterValue(String value)
    {
        if (value == null)
            return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '\\': sb.append("\\5c"); break;
                case '*': sb.append("\\2a"); break;
                case '(': sb.append("\\28"); break;
                case ')': sb.append("\\29"); break;
                case '\u0000': sb.append("\\00"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
    private void assertConnected()
    throws ExchangeSyncException
    {
    	if (!connected)
    		throw new ExchangeSyncException("Adapter [" + getClass().getSimpleName() + "] Disconnected.  Cannot perform requested operation on a disconnected adapter");
    }
    
    protected NamingEnumeration<SearchResult> doSearch(String searchBase, String [] returnedAtts, String searchFilter)
    throws NamingException
    {
    	if (searchBase == null)
    		searchBase = LDAPUtils.getDN(host, auth);
    	if (searchFilter == null)
    		searchFilter = ADLdapAdapter.DEFAULT_FILTER_ALL;
        SearchControls searchCtls = new SearchControls();
        searchCtls.setReturningAttributes(returnedAtts);
        return ctx.search(searchBase, searchFilter, searchCtls);
    }
    
    protected synchronized MailboxStore getMailboxStore(String dn)
        throws ExchangeSyncException, NamingException
    {
    	assertConnected();
    	
        MailboxStore store = stores.get(dn);
        if (store == null)
        {
            store = new MailboxStore();
            Attributes attrs = ctx.getAttributes(dn);
            Attribute att = null;
            Object value = null;
            if (attrs != null)
            {
                for (int i=0; i<STORE_ATTRIBUTES.length; i++)
                {
                    att = attrs.get(STORE_ATTRIBUTES[i]);
                    if (att != null)
                    {
                        value = att.get();
                        if (value != null)
                            store.setProperty(STORE_ATTRIBUTES[i], value.toString());
                    }
                }
            }
            stores.put(dn, store);
        }
        return store;
    }

	protected IAuthenticator getAuth() {
		return auth;
	}

	protected ILdapHost getHost() {
		return host;
	}
}
