/*
 * Talks to an Exchange server over WebDAV to list folders, contacts and messages, fetch raw
 * message bodies, delete items and follow form-based login redirects. Each listing builds an
 * Exchange WebDAV SEARCH or PROPFIND query with fields, a scope and constraints, executes it
 * through the session, and turns each returned row's field map into a folder, contact or mail
 * item. Every session argument is cast to IExchangeMailStoreSession, so callers must pass Exchange
 * sessions. A 404 from the server becomes FolderNotFoundException, ContactNotFoundException or
 * MessageNotFoundException depending on the call. Folder paths are percent-encoded segment by
 * segment by encodePath before they become host URLs.
 */
package com.fenmeto.everymail.journal.web.model;

import com.fenmeto.everymail.journal.error.AuthenticationException;
import com.fenmeto.everymail.journal.error.ContactNotFoundException;
import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.error.FolderNotFoundException;
import com.fenmeto.everymail.journal.error.HTTPResponseException;
import com.fenmeto.everymail.journal.error.MessageNotFoundException;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.error.WebDavException;
import com.fenmeto.everymail.journal.interfaces.IService;
import com.fenmeto.everymail.journal.web.adapter.RetryMailStoreFolder;
import com.fenmeto.everymail.journal.web.adapter.SimpleContactAddressParser;
import com.fenmeto.everymail.journal.web.adapter.exchange.ExchangeContactAddressParser;
import com.fenmeto.everymail.journal.web.adapter.exchange.ExchangeMailRecipient;
import com.fenmeto.everymail.journal.web.adapter.exchange.ExchangeMailStoreAuthenticator;
import com.fenmeto.everymail.journal.web.adapter.exchange.ExchangeMailStoreContact;
import com.fenmeto.everymail.journal.web.adapter.exchange.ExchangeMailStoreFolder;
import com.fenmeto.everymail.journal.web.adapter.exchange.ExchangeMailStoreHost;
import com.fenmeto.everymail.journal.web.adapter.exchange.ExchangeMailStoreMailItem;
import com.fenmeto.everymail.journal.web.adapter.exchange.webdav.ExchangeWebDavConstraint;
import com.fenmeto.everymail.journal.web.adapter.exchange.webdav.ExchangeWebDavDeleteQuery;
import com.fenmeto.everymail.journal.web.adapter.exchange.webdav.ExchangeWebDavField;
import com.fenmeto.everymail.journal.web.adapter.exchange.webdav.ExchangeWebDavOrderBy;
import com.fenmeto.everymail.journal.web.adapter.exchange.webdav.ExchangeWebDavPropFindQuery;
import com.fenmeto.everymail.journal.web.adapter.exchange.webdav.ExchangeWebDavQuery;
import com.fenmeto.everymail.journal.web.adapter.exchange.webdav.ExchangeWebDavScope;
import com.fenmeto.everymail.journal.web.adapter.exchange.webdav.ExchangeWebDavSearchQuery;
import com.fenmeto.everymail.journal.web.auth.SimpleCredentialsProvider;
import com.fenmeto.everymail.journal.web.flavor.FlavorFactory;
import com.fenmeto.everymail.journal.web.interfaces.IContactAddressParser;
import com.fenmeto.everymail.journal.web.interfaces.IExchangeMailStoreSession;
import com.fenmeto.everymail.journal.web.interfaces.IMailRecipient;
import com.fenmeto.everymail.journal.web.interfaces.IMailRecipient.Type;
import com.fenmeto.everymail.journal.web.interfaces.IMailServer;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreAdapter;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreAuthenticator;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreContact;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreContactFilter;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreFlavor;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreFolder;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreFolderFilter;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreMailItem;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreSession;
import com.fenmeto.everymail.journal.web.interfaces.IMailbox;
import com.fenmeto.everymail.journal.web.interfaces.IWebDavQueryConstraint;
import com.fenmeto.everymail.journal.web.interfaces.IWebDavQueryConstraint.ConjunctionType;
import com.fenmeto.everymail.journal.web.interfaces.IWebDavQueryConstraint.ConstraintType;
import com.fenmeto.everymail.journal.web.interfaces.IWebDavQueryField;
import com.fenmeto.everymail.journal.web.interfaces.IWebDavQueryOrderBy;
import com.fenmeto.everymail.journal.web.interfaces.IWebDavQueryResultSet;
import com.fenmeto.everymail.journal.web.interfaces.IWebDavQueryRow;
import com.fenmeto.everymail.journal.web.interfaces.IWebDavQueryScope;
import com.fenmeto.everymail.journal.web.util.WebUtils;
import com.fenmeto.util.EmptyUtil;
import com.fenmeto.util.ISO8601DateParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.auth.CredentialsProvider;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.log4j.Logger;
import org.apache.webdav.lib.WebdavException;

public class ExchangeService implements IService {
	
	/**
	 * Static and shared by every instance; all warnings about unparseable addresses and dates go
	 * here.
	 */
	static Logger logger = Logger.getLogger(ExchangeService.class);
	protected final IContactAddressParser DEFAULT_CONTACT_ADDRESS_PARSER = new SimpleContactAddressParser();
	/**
	 * Used by the five-argument getContactList whenever its addressParser argument is null, so
	 * contact e-mail fields go through the Exchange-specific parser by default.
	 */
	protected final IContactAddressParser EXCHANGE_CONTACT_ADDRESS_PARSER = new ExchangeContactAddressParser();

	public ExchangeService() {
	}

	/**
	 * The service keeps no per-call state beyond the two parsers, so neither init nor destroy has
	 * anything to set up or release.
	 */
	@Override
	public void init() throws ServiceException {
	}

	@Override
	public void destroy() throws ServiceException {
	}


	/**
	 * Builds an absolute URL from the parent folder's host and absolute path and lists the folders
	 * under it; a URIException from building that URL is wrapped in ExchangeSyncException.
	 */
	public Collection<IMailStoreFolder> getFolderList(IMailStoreAdapter adapter, IMailStoreSession session, IMailStoreFolder parent, IMailStoreFolderFilter filter) throws ExchangeSyncException {
		try {
			return getFolderList(adapter, session, WebUtils.getHostUrlAbsolute(parent.getHost(), parent.getAbsolutePath()), filter);
		}
		catch (URIException e) {
			throw new ExchangeSyncException(e);
		}
	}
	
	/**
	 * Restricts the search to mail folders and generic folders; calendar, contact and other typed
	 * folders are not matched.
	 */
	public Collection<IMailStoreFolder> getFolderList(IMailStoreAdapter adapter, IMailStoreSession session, HttpURL serverUrl, IMailStoreFolderFilter filter) throws ExchangeSyncException {
		
		String[] contentClasses = { "urn:content-classes:mailfolder", "urn:content-classes:folder" };
		return getFolderList(adapter, session, serverUrl, filter, contentClasses);
	}
	
	/**
	 * Same search as getFolderList but matches only contact folders; getContactList uses it to
	 * find every folder it must read.
	 */
	public Collection<IMailStoreFolder> getContactFolderList(IMailStoreAdapter adapter, IMailStoreSession session, HttpURL serverUrl, IMailStoreFolderFilter filter) throws ExchangeSyncException {
		
		String[] contentClasses = { "urn:content-classes:contactfolder" };
		return getFolderList(adapter, session, serverUrl, filter, contentClasses);
	}
	
	/**
	 * Core folder search shared by both listings. It returns null, not an empty list, when the
	 * server reports no rows, so callers must handle null. The contentClasses array decides which
	 * folder kinds match; an empty or null array leaves only the iscollection constraint.
	 */
	private Collection<IMailStoreFolder> getFolderList(IMailStoreAdapter adapter, IMailStoreSession session, HttpURL serverUrl, IMailStoreFolderFilter filter, String[] contentClasses) throws ExchangeSyncException {
		List<IMailStoreFolder> folders = null;
		ExchangeWebDavQuery query = null;
		try {
			// A ClassCastException here means a non-Exchange session was passed in.
			IExchangeMailStoreSession eSession = (IExchangeMailStoreSession)session;
			String urlString = WebUtils.fixEncodedURL(serverUrl.getEscapedURI());
			query = new ExchangeWebDavSearchQuery(eSession, urlString);
			
			query.addField(ExchangeWebDavField.Field("DAV:", "id"));
			query.addField(ExchangeWebDavField.Field("DAV:", "href"));
			query.addField(ExchangeWebDavField.Field("DAV:", "displayname"));
			query.addField(ExchangeWebDavField.Field("DAV:", "parentname"));
			query.addField(ExchangeWebDavField.Field("DAV:", "visiblecount"));
			query.addField(ExchangeWebDavField.Field("DAV:", "contentclass"));
			query.addField(ExchangeWebDavField.Field("http://schemas.microsoft.com/exchange/", "foldersize"));
			query.addField(ExchangeWebDavField.Field("DAV:", "uid"));
			
			// The URL is wrapped in double quotes inside the scope clause sent with the SEARCH
			// request.
			query.setScope(ExchangeWebDavScope.Scope("hierarchical traversal of \"" + urlString + "\""));
			
			// The first constraint uses ConjunctionType.NONE because nothing precedes it; every
			// later constraint must carry a conjunction.
			query.addConstraint(ExchangeWebDavConstraint.BooleanConstraint("DAV:", "iscollection", Boolean.TRUE, ConstraintType.EQUAL), ConjunctionType.NONE);
			if (!EmptyUtil.isEmpty(contentClasses)) {
				IWebDavQueryConstraint.ConjunctionType conjunction = null;
				// The first content class is joined with AND and the rest with OR; for the two
				// mail classes this adds "AND contentclass = mailfolder OR contentclass = folder"
				// after iscollection, with grouping left to ExchangeWebDavSearchQuery.
				for (int i=0; i < contentClasses.length; i++){
					if (i ==0) {
						conjunction = IWebDavQueryConstraint.ConjunctionType.AND;
					}
					else {
						conjunction = IWebDavQueryConstraint.ConjunctionType.OR;
					}
					query.addConstraint(ExchangeWebDavConstraint.StringConstraint("DAV:", "contentclass", contentClasses[i], ConstraintType.EQUAL), conjunction);
				}
			}
			query.setDebug(session.isDebug());
			
			IWebDavQueryResultSet result = query.execute();
			
			ExchangeMailStoreFolder folder = null;
			IWebDavQueryRow row = null;
			Map<String,IWebDavQueryField> fields = null;
			
			// The list is created only when at least one row exists, which is why the method can
			// return null.
			if (result.hasMoreRows()) {
				folders = new LinkedList<IMailStoreFolder>();
				
				while (result.hasMoreRows()) {
					row = result.nextRow();
					fields = row.getFieldMap();
					
					folder = getFolder(adapter, eSession, fields);
					
					// A null filter accepts every folder; the filter sees the plain folder before
					// any retry wrapping.
					if (filter == null || filter.accept(folder)) {
						// When the adapter asks for retries, each folder is wrapped so later
						// operations on it go through RetryMailStoreFolder with the same adapter.
						if (adapter.isRetry()) {
							folders.add(new RetryMailStoreFolder(adapter, folder));
						}
						else {
							folders.add(folder);
						}
					}
					
				}
			}
		}
		catch (WebDavException e) {
			// Casting through Object lets the instanceof test and the cast compile however the two
			// exception types are related; only a 404 is translated, and every other
			// WebDavException is rethrown unchanged.
			if ((Object)e instanceof HTTPResponseException) {
				HTTPResponseException he = (HTTPResponseException)(Object)e;
				if (he.getCode() == HttpStatus.SC_NOT_FOUND) {
					throw new FolderNotFoundException(e);
				}
			}
			throw e;
		}
		catch (UnsupportedEncodingException e) {
			throw new ExchangeSyncException(e);
		}
		
		return folders;
		
	}
	
	public Collection<IMailStoreContact> getContactList(IMailStoreAdapter adapter, IMailStoreSession session, HttpURL serverUrl, IMailStoreContactFilter filter) throws ExchangeSyncException {
		return getContactList(adapter, session, serverUrl, filter, null);
	}
	
	/**
	 * Collects contacts from every contact folder found under serverUrl. The LinkedHashSet drops
	 * contacts that are equal to one already added and keeps first-seen order. Unlike the
	 * per-folder method it always returns a set, empty when no folder or contact is found.
	 */
	public Collection<IMailStoreContact> getContactList(IMailStoreAdapter adapter, IMailStoreSession session, HttpURL serverUrl, IMailStoreContactFilter filter, Date modifiedAfter) throws ExchangeSyncException {
		Set<IMailStoreContact> contacts = new LinkedHashSet<IMailStoreContact>();
		
		// No folder filter is applied, so every contact folder is read; the contact filter and
		// date are applied per folder below.
		Collection<IMailStoreFolder> contactFolders = getContactFolderList(adapter, session, serverUrl, null);
		if (!EmptyUtil.isEmpty(contactFolders)) {
			Collection<IMailStoreContact> folderContacts = null;
			for (IMailStoreFolder folder : contactFolders) {
				// A null parser is passed, so each folder falls back to
				// EXCHANGE_CONTACT_ADDRESS_PARSER.
				folderContacts = getContactList(session, folder, filter, modifiedAfter, null);
				if (!EmptyUtil.isEmpty(folderContacts)) {
					contacts.addAll(folderContacts);
				}
			}
		}
		
		return contacts;
	}

	
	/**
	 * No date restriction and the default Exchange address parser.
	 */
	public Collection<IMailStoreContact> getContactList(IMailStoreSession session, IMailStoreFolder contactFolder, IMailStoreContactFilter filter) throws ExchangeSyncException {
		return getContactList(session, contactFolder, filter, null, null);
	}
	
	/**
	 * Reads the person items directly inside one contact folder, not its subfolders. Returns null
	 * when the query yields no rows. When modifiedAfter is set, only contacts whose
	 * getlastmodified is at or after that instant are requested.
	 */
	public Collection<IMailStoreContact> getContactList(IMailStoreSession session, IMailStoreFolder contactFolder, IMailStoreContactFilter filter, Date modifiedAfter, IContactAddressParser addressParser) throws ExchangeSyncException {
		List<IMailStoreContact> contacts = null;
		ExchangeWebDavQuery query = null;
		try {
			IExchangeMailStoreSession eSession = (IExchangeMailStoreSession)session;
			
			String urlString = WebUtils.fixEncodedURL(contactFolder.getAbsolutePath());
			query = new ExchangeWebDavSearchQuery(eSession, urlString);
			
			query.addField(ExchangeWebDavField.Field("DAV:", "id"));
			query.addField(ExchangeWebDavField.Field("DAV:", "href"));
			query.addField(ExchangeWebDavField.Field("DAV:", "displayname"));
			query.addField(ExchangeWebDavField.Field("DAV:", "contentclass"));
			query.addField(ExchangeWebDavField.Field("DAV:", "getlastmodified"));
			query.addField(ExchangeWebDavField.Field("DAV:", "uid"));
			query.addField(ExchangeWebDavField.Field("DAV:", "resourcetype"));
			query.addField(ExchangeWebDavField.Field("urn:schemas:contacts:", "title"));
			query.addField(ExchangeWebDavField.Field("urn:schemas:contacts:", "givenName"));
			query.addField(ExchangeWebDavField.Field("urn:schemas:contacts:", "sn"));
			query.addField(ExchangeWebDavField.Field("urn:schemas:contacts:", "cn"));
			query.addField(ExchangeWebDavField.Field("urn:schemas:contacts:", "telephoneNumber"));
			query.addField(ExchangeWebDavField.Field("urn:schemas:contacts:", "facsimiletelephonenumber"));
			query.addField(ExchangeWebDavField.Field("urn:schemas:contacts:", "mobile"));
			query.addField(ExchangeWebDavField.Field("urn:schemas:contacts:", "email1"));
			query.addField(ExchangeWebDavField.Field("urn:schemas:contacts:", "email2"));
			query.addField(ExchangeWebDavField.Field("urn:schemas:contacts:", "email3"));
			query.addField(ExchangeWebDavField.Field("http://schemas.microsoft.com/mapi/", "email1addrtype"));
			query.addField(ExchangeWebDavField.Field("http://schemas.microsoft.com/mapi/", "email2addrtype"));
			query.addField(ExchangeWebDavField.Field("http://schemas.microsoft.com/mapi/", "email3addrtype"));
			query.addField(ExchangeWebDavField.Field("urn:schemas:contacts:", "o"));
			query.addField(ExchangeWebDavField.Field("urn:schemas:contacts:", "workaddress"));
			
			// A shallow traversal covers only the items of this folder, which is why
			// getContactList walks each contact folder separately.
			query.setScope(ExchangeWebDavScope.Scope("SHALLOW TRAVERSAL of \"" + urlString + "\""));
			
			query.addConstraint(ExchangeWebDavConstraint.StringConstraint("DAV:", "contentclass", "urn:content-classes:person", ConstraintType.EQUAL), ConjunctionType.NONE);
			if (modifiedAfter != null) {
				query.addConstraint(ExchangeWebDavConstraint.DateConstraint("DAV:", "getlastmodified", modifiedAfter, ConstraintType.GREATER_THAN_EQUAL), ConjunctionType.AND);
			}
			query.setDebug(session.isDebug());
			
			IWebDavQueryResultSet result = query.execute();
			
			ExchangeMailStoreContact contact = null;
			IWebDavQueryRow row = null;
			Map<String,IWebDavQueryField> fields = null;
			
			if (result.hasMoreRows()) {
				contacts = new LinkedList<IMailStoreContact>();
				
				while (result.hasMoreRows()) {
				    row = result.nextRow();
				    fields = row.getFieldMap();
				    
				    // Every field read below is dereferenced without a null check, so each result
				    // row must carry all of the properties requested above.
				    contact = new ExchangeMailStoreContact(eSession, fields.get("href").getValue());
				    
					String strEmail1 = fields.get("email1").getValue();
					String strEmail2 = fields.get("email2").getValue();
					String strEmail3 = fields.get("email3").getValue();
					
					String strEmail1Type = fields.get("email1addrtype").getValue();
					String strEmail2Type = fields.get("email2addrtype").getValue();
					String strEmail3Type = fields.get("email3addrtype").getValue();

					
					// The default is assigned on the first row and stays in place for all later
					// rows of this call.
					if (addressParser == null) {
						addressParser = EXCHANGE_CONTACT_ADDRESS_PARSER;
					}
					
					// The three addresses are tried in order email1, email2, email3; the first one
					// the parser turns into a non-empty string becomes the contact's address. A
					// parser exception is logged and treated like an empty result, so the next
					// address is tried.
					String parsed = null;
					try {
						parsed = addressParser.getSMTPAddress(strEmail1, strEmail1Type);
					}
					catch (Exception e) {
						logger.warn("Error during address parse", e);
					}
					if (!EmptyUtil.isEmpty(parsed)) {
						contact.setEmailAddress(parsed);
					}
					else {
						try {
							parsed = addressParser.getSMTPAddress(strEmail2, strEmail2Type);
						}
						catch (Exception e) {
							logger.warn("Error during address parse", e);
						}
						if (!EmptyUtil.isEmpty(parsed)) {
							contact.setEmailAddress(parsed);
						}	
						else {
							try {
								parsed = addressParser.getSMTPAddress(strEmail3, strEmail3Type);
							}
							catch (Exception e) {
								logger.warn("Error during address parse", e);
							}
							if (!EmptyUtil.isEmpty(parsed)) {
								contact.setEmailAddress(parsed);
							}	
							else {
								logger.warn("Unable to locate a valid SMTP email address for contact [" + contact.getDisplayName() + "] against contactFolder [" + contactFolder.getAbsolutePath() + "]");
							}
						}
					}
				    contact.setId(fields.get("id").getValue());
				    contact.setBusinessAddress(fields.get("workaddress").getValue());
				    contact.setCompanyName(fields.get("o").getValue());
				    contact.setFaxNumber(fields.get("facsimiletelephonenumber").getValue());
				    contact.setFirstName(fields.get("givenName").getValue());
				    contact.setLastName(fields.get("sn").getValue());
				    contact.setMobileNumber(fields.get("mobile").getValue());
				    contact.setJobTitle(fields.get("title").getValue());
				    contact.setTelephoneNumber(fields.get("telephoneNumber").getValue());
				    // The display name comes from the contacts cn property, not from
				    // DAV:displayname, which is fetched but not used here.
				    contact.setDisplayName(fields.get("cn").getValue());
				   
				    try {
				    	// A date that fails to parse is replaced by the current time, so with a
				    	// modifiedAfter filter such a contact looks freshly modified on the next
				    	// run.
				    	contact.setLastModifiedDate(ISO8601DateParser.parse(fields.get("getlastmodified").getValue()));
				    }
				    catch (ParseException e) {
				    	logger.warn("Failed to parse last modified date [" + fields.get("getlastmodified").getValue() + "] for contact [" + contact.getDisplayName() + "]");
				    	contact.setLastModifiedDate(new Date());
				    }
				    
				    // The filter runs after the contact is fully built, so rejected contacts still
				    // cost a full parse.
				    if (filter == null || filter.accept(contact)) {
				    	contacts.add(contact);
				    }
				}	
			    
			}
		}
		catch (WebDavException e) {
			if ((Object)e instanceof HTTPResponseException) {
				HTTPResponseException he = (HTTPResponseException)(Object)e;
				if (he.getCode() == HttpStatus.SC_NOT_FOUND) {
					throw new ContactNotFoundException(e);
				}
			}
			throw e;
		}
		catch (UnsupportedEncodingException e) {
			throw new ExchangeSyncException(e);
		}
		
		return contacts;
		
	}

	/**
	 * Encodes the relative path, resolves it against the session host and lists the folders below
	 * it; a 404 is mapped to FolderNotFoundException here as well.
	 */
	public Collection<IMailStoreFolder> getFolderListRelative(IMailStoreAdapter adapter, IMailStoreSession session, String path, IMailStoreFolderFilter filter) throws ExchangeSyncException {
		try {
			ExchangeMailStoreHost eHost = (ExchangeMailStoreHost)session.getHost();
			path = encodePath(path);
			return getFolderList(adapter, session, WebUtils.getHostUrlRelative(eHost, path), filter);
		}
		catch (WebDavException e) {
			if ((Object)e instanceof HTTPResponseException) {
				HTTPResponseException he = (HTTPResponseException)(Object)e;
				if (he.getCode() == HttpStatus.SC_NOT_FOUND) {
					throw new FolderNotFoundException(e);
				}
			}
			throw e;
		}
		catch (URIException e) {
			throw new ExchangeSyncException(e);
		}
		catch (UnsupportedEncodingException e) {
			throw new ExchangeSyncException(e);
		}
	}
	

	/**
	 * Accepts a path relative to the session's mailbox or one that already contains the root
	 * prefix. Example with connection string "/exchange" and mailbox "mbx": "Inbox/Sub" becomes
	 * "/Inbox/Sub", lacks the prefix "/exchange/mbx", is prefixed to "/exchange/mbx/Inbox/Sub",
	 * and encodePath turns it into "/exchange/mbx/Inbox/Sub/".
	 */
	public IMailStoreFolder getFolderRelative(IMailStoreAdapter adapter, IMailStoreSession session, String path) throws ExchangeSyncException {
		IExchangeMailStoreSession eSession = (IExchangeMailStoreSession)session;
		ExchangeMailStoreHost eHost = (ExchangeMailStoreHost)eSession.getHost();
		path = path.trim();
		String rootPath = eHost.getConnectionString();
		String mailbox = eHost.getMailbox();
		
		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		
		String prefix = rootPath + "/" + mailbox;
		String cleanPath = null;
		// The prefix test is a plain string match, so a path already starting with the prefix is
		// used unchanged and not prefixed twice.
		if (!path.startsWith(prefix)) {
			cleanPath = prefix + path;
		}
		else {
			cleanPath = path;
		}
		
		try {
			cleanPath = encodePath(cleanPath);
			return getFolder(adapter, session, WebUtils.getHostUrlRelative(eHost, cleanPath));
		}
		catch (UnsupportedEncodingException e) {
			throw new ExchangeSyncException(e);
		}
		catch (URIException e) {
			throw new ExchangeSyncException(e);
		}

	}
	
	/**
	 * Same normalization as getFolderRelative, but the mailbox part of the prefix comes from the
	 * flavor chosen for the store and the given mailbox rather than from the session host.
	 */
	public IMailStoreFolder getMailboxFolder(IMailServer store, IMailStoreAdapter adapter, IMailStoreSession session, IMailbox box, String path) throws ExchangeSyncException {
		IExchangeMailStoreSession eSession = (IExchangeMailStoreSession)session;
		ExchangeMailStoreHost eHost = (ExchangeMailStoreHost)eSession.getHost();
		path = path.trim();
		String rootPath = eHost.getConnectionString();
		IMailStoreFlavor flavor = FlavorFactory.getInstance().getFlavor(store);
		String mailbox = flavor.getMailboxPath(box);
		
		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		
		String prefix = rootPath + "/" + mailbox;
		String cleanPath = null;
		if (!path.startsWith(prefix)) {
			cleanPath = prefix + path;
		}
		else {
			cleanPath = path;
		}
		
		try {
			cleanPath = encodePath(cleanPath);
			return getFolder(adapter, session, WebUtils.getHostUrlRelative(eHost, cleanPath));
		}
		catch (UnsupportedEncodingException e) {
			throw new ExchangeSyncException(e);
		}
		catch (URIException e) {
			throw new ExchangeSyncException(e);
		}

	}
	
	public IMailStoreFolder getFolder(IMailStoreAdapter adapter, IMailStoreSession session, HttpURL url) throws ExchangeSyncException {
		return getFolder(adapter, session, url.getEscapedURI());
	}

	/**
	 * Fetches one folder's properties with PROPFIND on its URL. Exactly one row is expected: a
	 * second row raises ExchangeSyncException, and no rows leaves folder null.
	 */
	public IMailStoreFolder getFolder(IMailStoreAdapter adapter, IMailStoreSession session, String url) throws ExchangeSyncException {
		ExchangeMailStoreFolder folder = null;
		IExchangeMailStoreSession eSession = (IExchangeMailStoreSession)session;
		ExchangeWebDavQuery query = null;
		try {
			query = new ExchangeWebDavPropFindQuery(eSession, url);
			query.addField(ExchangeWebDavField.Field("DAV:", "id"));
			query.addField(ExchangeWebDavField.Field("DAV:", "href"));	
			query.addField(ExchangeWebDavField.Field("DAV:", "displayname"));
			query.addField(ExchangeWebDavField.Field("DAV:", "parentname"));
			query.addField(ExchangeWebDavField.Field("DAV:", "visiblecount"));
			query.addField(ExchangeWebDavField.Field("DAV:", "contentclass"));
			query.addField(ExchangeWebDavField.Field("http://schemas.microsoft.com/exchange/", "foldersize"));
			query.addField(ExchangeWebDavField.Field("DAV:", "uid"));
			
			// The scope is built from the URL itself with a false flag; see ExchangeWebDavScope
			// for what that flag selects.
			query.setScope(ExchangeWebDavScope.Scope(url, false));

			query.setDebug(session.isDebug());
			IWebDavQueryResultSet result = query.execute();
			
			
			IWebDavQueryRow row = null;
			Map<String,IWebDavQueryField> fields = null;
			
			if (result.hasMoreRows()) {
				while (result.hasMoreRows()) {
					row = result.nextRow();
					
					// Checking for another row right after reading the first means the loop body
					// finishes at most once; any second row aborts the call.
					if (result.hasMoreRows()) {
						throw new ExchangeSyncException("More than one folder found at: " + url);
					}
					
					fields = row.getFieldMap();
					folder = getFolder(adapter, eSession, fields);
					
				}
			}
		}
		
		catch (WebDavException e) {
			if ((Object)e instanceof HTTPResponseException) {
				HTTPResponseException he = (HTTPResponseException)(Object)e;
				if (he.getCode() == HttpStatus.SC_NOT_FOUND) {
					throw new FolderNotFoundException(e);
				}
			}
			throw e;
		}
			
		// As in the folder listing, retry-enabled adapters get the result wrapped in
		// RetryMailStoreFolder.
		if (adapter.isRetry()) {
			return new RetryMailStoreFolder(adapter, folder);
		}
		else {
			return folder;
		}
		
	}

	/**
	 * Turns one result row into a folder. href and contentclass must be present; the other
	 * properties are copied only when their field exists.
	 */
	private ExchangeMailStoreFolder getFolder(IMailStoreAdapter adapter, IExchangeMailStoreSession session, Map<String,IWebDavQueryField> fields) {
		ExchangeMailStoreFolder folder = new ExchangeMailStoreFolder(adapter, session, fields.get("href").getValue());
		
		if (fields.get("parentname") != null) {
			folder.setParentName(fields.get("parentname").getValue());
		}
		if (fields.get("displayname") != null) {
			folder.setDisplayName(fields.get("displayname").getValue());
		}
		if (fields.get("uid") != null) {
			folder.setId(fields.get("uid").getValue());
		}
		if (fields.get("visiblecount") != null) {
			// visiblecount and foldersize must be numeric text when present, otherwise parseInt or
			// parseLong throws NumberFormatException out of this method.
			folder.setItemCount(Integer.parseInt(fields.get("visiblecount").getValue()));
		}
		if (fields.get("foldersize") != null) {
			folder.setSize(Long.parseLong(fields.get("foldersize").getValue()));
		}
		
		String contentClass = fields.get("contentclass").getValue();
		// Example: "urn:content-classes:mailfolder" maps to MESSAGES; see parseFolderType for the
		// other classes.
		folder.setFolderType(parseFolderType(contentClass));
				
		return folder;
	}

	
	/**
	 * Lists messages at the URL with only the base constraints and the row range start to end; see
	 * the private getMessageList for how the range header is chosen.
	 */
	public Collection<IMailStoreMailItem> getMessageList(IMailStoreSession session, HttpURL url, int start, int end) throws ExchangeSyncException, WebdavException, HTTPResponseException {
		return getMessageList(session, null, null, null, null, url, start, end);
	}

	/**
	 * Finds messages whose Message-ID header equals the given value, searching the URL and every
	 * folder below it. Passing -1 for start and end sends no Range header, so all matches come
	 * back.
	 */
	public Collection<IMailStoreMailItem> findByMessageId(IMailStoreSession session, String messageId, HttpURL url) throws ExchangeSyncException, WebdavException, HTTPResponseException {
		// escape angle brackets for the XML query
		messageId = messageId.replaceAll("<", "&lt;");
		messageId = messageId.replaceAll(">", "&gt;");
		
		
		IWebDavQueryConstraint[] andConstraints = new ExchangeWebDavConstraint[1];
		andConstraints[0] = ExchangeWebDavConstraint.StringConstraint("urn:schemas:mailheader:", "message-id", messageId, IWebDavQueryConstraint.ConstraintType.EQUAL);

		ExchangeWebDavScope scope = ExchangeWebDavScope.Scope("deep traversal of \"" + url + "\"");

		
		return getMessageList(session, scope, andConstraints, null, null, url, -1, -1);
	}

	/**
	 * Same deep search as findByMessageId but matches on the DAV:id property; the id is put into
	 * the query without escaping.
	 */
	public Collection<IMailStoreMailItem> findByDAVId(IMailStoreSession session, String davId, HttpURL url) throws ExchangeSyncException, WebdavException, HTTPResponseException {

		IWebDavQueryConstraint[] andConstraints = new ExchangeWebDavConstraint[1]; 
		andConstraints[0] = ExchangeWebDavConstraint.StringConstraint("DAV:", "id", davId, IWebDavQueryConstraint.ConstraintType.EQUAL);

		ExchangeWebDavScope scope = ExchangeWebDavScope.Scope("deep traversal of \"" + url + "\"");

		return getMessageList(session, scope, andConstraints, null, null, url, -1, -1);
	}
	
	/**
	 * Returns messages oldest first by date received, across the URL and all its subfolders. With
	 * max above zero the header is "rows=0-max", for example "rows=0-50"; with max 0 or less end
	 * is not greater than start, so "rows=0-" is sent and no upper bound applies.
	 */
	public Collection<IMailStoreMailItem> findOldMessages(IMailStoreSession session, HttpURL url, int max) throws ExchangeSyncException, WebdavException, HTTPResponseException {
		
		IWebDavQueryOrderBy[] orders = new ExchangeWebDavOrderBy[1];
		orders[0] = ExchangeWebDavOrderBy.OrderBy("urn:schemas:httpmail:", "datereceived",IWebDavQueryOrderBy.Order.ASC);
		ExchangeWebDavScope scope = ExchangeWebDavScope.Scope("deep traversal of \"" + url + "\"");
		
		return getMessageList(session, scope, null, null, orders, url, 0, max);
	}
	
	/**
	 * Sets the standard request headers and, for Exchange authenticators, attaches a credentials
	 * provider so HttpClient can answer authentication challenges with the session's credentials.
	 * It changes the method passed in and returns that same object.
	 */
	public HttpMethod fixMethod(HttpMethod method, IMailStoreSession session) {
		method.setRequestHeader("Accept-Language", "en-us,en;q=0.5");
		method.setRequestHeader("Accept-Charset","ISO-8859-1,utf-8;q=0.7,*;q=0.7");
		method.setRequestHeader("Content-Type","text/xml");
		
		method.setRequestHeader("Connection","keep-alive");
		method.setRequestHeader("Keep-Alive", "300");
		
		// Host is taken from the session's host, so methods aimed at another server still carry
		// this session's host name.
		method.setRequestHeader("Host", session.getHost().getHost());
		
		
		IMailStoreAuthenticator authenticator = session.getAuthenticator();
		if (authenticator instanceof ExchangeMailStoreAuthenticator) {
			ExchangeMailStoreAuthenticator eAuth = (ExchangeMailStoreAuthenticator)authenticator;
			// Without method params there is nowhere to attach the provider, so the request goes
			// out without it and only a warning is logged.
			if (method.getParams() != null) {
				SimpleCredentialsProvider provider = new SimpleCredentialsProvider(eAuth.getCredentials());
				method.getParams().setParameter(CredentialsProvider.PROVIDER, provider);
			}
			else {
				logger.warn("Unable to set credentials provider in HttpMethod.  Method paramaters were null");
			}
		}
		return method;
	}
	
	/**
	 * Fetches a message's raw content with GET. On success the connection is not released, so the
	 * returned stream stays tied to it until the caller has read and closed it. On failure the
	 * connection is released and 404 becomes MessageNotFoundException, while 401 and 403 become
	 * AuthenticationException.
	 */
	public InputStream getMessageStream(IMailStoreSession session, String url) throws ExchangeSyncException, HTTPResponseException {
		
		GetMethod method = null;
		try {
			IExchangeMailStoreSession eSession = (IExchangeMailStoreSession)session;
			
			url = WebUtils.cleanURI(url);
			method = new GetMethod(url);
			// Translate: F asks Exchange for the item's source rather than a rendered page.
			method.setRequestHeader("Translate", "F");

			method = (GetMethod)fixMethod(method, eSession);
			
			// With form-based authentication the session cookie stands in for credentials; an
			// empty cookie is simply not sent.
			if (eSession.getExchangeHost().isFormBasedAuth()) {
				String cookie = eSession.getCookie();
				if (!EmptyUtil.isEmpty(cookie)) {
					method.setRequestHeader("Cookie", cookie);
				}
			}
			
			int status = eSession.getClient().executeMethod(method);
			// Turns an error status into an HTTPResponseException, which is handled by the first
			// catch below.
			HTTPService.throwHTTPResponse(method, status);
			
			return method.getResponseBodyAsStream();
		}
		catch (HTTPResponseException e) {
			method.releaseConnection();
			if (e.getCode() == HttpStatus.SC_NOT_FOUND) {
				throw new MessageNotFoundException(e);
			}
			else if (e.getCode() == HttpStatus.SC_UNAUTHORIZED || e.getCode() == HttpStatus.SC_FORBIDDEN ) {
				throw new AuthenticationException(e);
			}
			else {
				throw e;
			}
		}
		catch (URIException e) {
			HTTPResponseException error = HTTPService.getHTTPResponse(method, e.getReasonCode(), e.getMessage());
			if (method != null) {
				method.releaseConnection();
			}
			if (error.getCode() == HttpStatus.SC_NOT_FOUND) {
				throw new MessageNotFoundException(error);
			}
			else if (error.getCode() == HttpStatus.SC_UNAUTHORIZED || error.getCode() == HttpStatus.SC_FORBIDDEN ) {
				throw new AuthenticationException(e);
			}
			else {
				throw error;
			}
			
		}
		catch (IOException e) {
			if (method != null) {
				method.releaseConnection();
			}
			throw new ExchangeSyncException("Failed to connect to [" + url + "]", e);
		}
		
	}

	/**
	 * Core message search. It always excludes collections, hidden items and folders, then appends
	 * the extra AND constraints, the OR constraints and the orderings in that order. Returns null
	 * when no rows come back.
	 */
	private Collection<IMailStoreMailItem> getMessageList(IMailStoreSession session, IWebDavQueryScope scope, IWebDavQueryConstraint[] andConstraints, IWebDavQueryConstraint orConstraints[], IWebDavQueryOrderBy[] orderBys, String url, int start, int end) throws ExchangeSyncException, WebdavException, HTTPResponseException {
		List<IMailStoreMailItem> items = null;
		
		IExchangeMailStoreSession eSession = (IExchangeMailStoreSession)session;
		
		ExchangeWebDavQuery query = null;
		query = new ExchangeWebDavSearchQuery(eSession, url);
		
		query.addField(ExchangeWebDavField.Field("DAV:", "id"));
		query.addField(ExchangeWebDavField.Field("DAV:", "href"));
		query.addField(ExchangeWebDavField.Field("DAV:", "getcontentlength"));
		query.addField(ExchangeWebDavField.Field("urn:schemas:httpmail:", "fromemail"));
		query.addField(ExchangeWebDavField.Field("urn:schemas:httpmail:", "to"));
		query.addField(ExchangeWebDavField.Field("urn:schemas:httpmail:", "cc"));
		query.addField(ExchangeWebDavField.Field("urn:schemas:httpmail:", "bcc"));
		query.addField(ExchangeWebDavField.Field("urn:schemas:httpmail:", "date"));
		query.addField(ExchangeWebDavField.Field("urn:schemas:mailheader:", "subject"));
		query.addField(ExchangeWebDavField.Field("urn:schemas:mailheader:", "message-id"));
		
		
		if (scope != null ) {
			query.setScope(scope);
		}
		query.addConstraint(ExchangeWebDavConstraint.BooleanConstraint("DAV:", "iscollection", Boolean.FALSE, ConstraintType.EQUAL), ConjunctionType.NONE);
		query.addConstraint(ExchangeWebDavConstraint.BooleanConstraint("DAV:", "ishidden", Boolean.FALSE, ConstraintType.EQUAL), 		ConjunctionType.AND);
		query.addConstraint(ExchangeWebDavConstraint.BooleanConstraint("DAV:", "isfolder",  Boolean.FALSE, ConstraintType.EQUAL), 		ConjunctionType.AND);
		
		
		if (andConstraints != null) {
			for (int i=0; i < andConstraints.length; i++) {
				query.addConstraint(andConstraints[i], ConjunctionType.AND);
			}
		}
		if (orConstraints != null) {
			for (int i=0; i < orConstraints.length; i++) {
				query.addConstraint(orConstraints[i], ConjunctionType.OR);
			}
		}
		if (orderBys != null) {
			for (int i=0; i < orderBys.length; i++) {
				query.addOrderBy(orderBys[i]);
			}
		}
		query.setDebug(session.isDebug());
		// A negative start sends no Range header; otherwise end must exceed start for a closed
		// range, and anything else gives an open range "rows=start-".
		if (start >= 0) {
			if (end > start) {
				query.getMethod().setRequestHeader("Range", "rows=" + start + "-" + end);
			}
			else { 
				query.getMethod().setRequestHeader("Range", "rows=" + start + "-");
			}
		}
		
		IWebDavQueryResultSet result = query.execute();
		// The response code is checked after execute, so an error status becomes an
		// HTTPResponseException before any row is read.
		HTTPService.throwHTTPResponse(query.getMethod(), result.getResponseCode());
		
		ExchangeMailStoreMailItem item = null;
		IWebDavQueryRow row = null;
		Map<String,IWebDavQueryField> fields = null;
		Date date = null;
		
		if (result.hasMoreRows()) {
			items = new LinkedList<IMailStoreMailItem>();
			String strDate = null;
			int index = 0;
			Collection<IMailRecipient> recipients = null;
			while (result.hasMoreRows()) {
				row = result.nextRow();
				fields = row.getFieldMap();
				
				item = new ExchangeMailStoreMailItem(eSession, fields.get("href").getValue());
				
				item.setDisplayName(fields.get("subject").getValue());
				item.setId(fields.get("id").getValue());
				item.setFromAddress(fields.get("fromemail").getValue());
				// getcontentlength must be numeric text; otherwise Long.parseLong throws.
				item.setSize(Long.parseLong(fields.get("getcontentlength").getValue()));
				item.setMessageId(fields.get("message-id").getValue());
				item.setSubject(fields.get("subject").getValue());
				
				// The TreeSet orders recipients by their compareTo and collapses those that
				// compare equal, so an address listed both in To and Cc may appear once.
				recipients = new TreeSet<IMailRecipient>();
				recipients.addAll(parseRecipients(fields.get("to").getValue(), Type.TO)); 
				recipients.addAll(parseRecipients(fields.get("cc").getValue(), Type.CC));
				recipients.addAll(parseRecipients(fields.get("bcc").getValue(), Type.BCC));
				// The array element type works because parseRecipients only ever creates
				// ExchangeMailRecipient objects.
				item.setRecipients(recipients.toArray(new ExchangeMailRecipient[recipients.size()]));
				
				try {
					strDate = fields.get("date").getValue();
					if (strDate != null) {
						// Fractional seconds are cut off and "Z" appended before parsing, so
						// "hh:mm:ss.fffZ" becomes "hh:mm:ssZ". A value without a dot, or with the
						// dot at position 0, is parsed as it stands.
						index = strDate.lastIndexOf('.');
						if (index >  0) {
							strDate = strDate.substring(0, index) + "Z";
						}
						date = ISO8601DateParser.parse(strDate);
						item.setDate(date);
					}
				}
				catch (ParseException e) {
					logger.warn("Unable to parse message date: " + e.getMessage());
				}
				items.add(item);
			}	
		}
		
		return items;
	}



	/**
	 * Splits a comma-separated address header into recipients of the given type. If the header
	 * cannot be parsed, a warning is reported and an empty set is returned, since the parse fails
	 * before any recipient is added.
	 */
	private Collection<IMailRecipient> parseRecipients(String entry, IMailRecipient.Type type) {
		Collection<IMailRecipient> recipients = new TreeSet<IMailRecipient>();
		
		ExchangeMailRecipient recipient = null;
		try {
			InternetAddress[] iAddrs = InternetAddress.parse(entry);
			if (iAddrs != null) {
				for (int i=0; i < iAddrs.length; i++ ) {
					recipient = new ExchangeMailRecipient();
					recipient.setAddress(iAddrs[i]);
					recipient.setRecipientType(type);
					recipients.add(recipient);
				}
			}	
		}
		catch (AddressException ignore) {
			ErrorHandler.handleWarning(ignore, "Error extracting recipients from message recipient entry [" + entry + "]");
		}
		return recipients;
	}

	/**
	 * Converts the URL to its escaped string form and delegates to the String overload.
	 */
	private Collection<IMailStoreMailItem> getMessageList(IMailStoreSession session, IWebDavQueryScope scope, IWebDavQueryConstraint[] andConstraints, IWebDavQueryConstraint orConstraints[], IWebDavQueryOrderBy[] orderBys, HttpURL url, int start, int end) throws ExchangeSyncException, WebdavException, HTTPResponseException {
		return getMessageList(session, scope, andConstraints, orConstraints, orderBys, url.getEscapedURI(), start, end);
	}

	public void delete(IMailStoreSession session, HttpURL url) throws ExchangeSyncException {
		delete(session, url.getEscapedURI());
		
	}

	/**
	 * Deletes the item at the URL; a 404 becomes MessageNotFoundException whatever kind of item
	 * the URL names, and other HTTP errors are rethrown unchanged.
	 */
	public void delete(IMailStoreSession session, String url) throws ExchangeSyncException {
		IExchangeMailStoreSession eSession = (IExchangeMailStoreSession)session;
		
		ExchangeWebDavDeleteQuery query = new ExchangeWebDavDeleteQuery(eSession, url);
		try {	
			query.execute();
		}
		catch (HTTPResponseException e) {
			if (e.getCode() == HttpStatus.SC_NOT_FOUND) {
				throw new MessageNotFoundException(e);
			}
			else {
				throw e;
			}
		}
	}
	
	/**
	 * parseHTTPException returns null for codes that need no exception; any other code throws what
	 * it builds.
	 */
	public void handleHTTPResponse(int response) throws HTTPResponseException {
		HTTPResponseException error = HTTPResponseException.parseHTTPException(response);
		if (error != null) {
			throw error;
		}
	}
	
	/**
	 * Percent-encodes each path segment as UTF-8, then turns "+" back into "%20" and "%40" back
	 * into "@", and ends every segment with a slash. Example: "/Team Notes/a+b@x" becomes
	 * "/Team%20Notes/a%2Bb@x/", since a literal plus was already encoded to %2B before the
	 * replacement. A path without a leading slash gets one, and empty segments from "//" add no
	 * second slash.
	 */
	public String encodePath(String path) throws UnsupportedEncodingException {
		// split drops trailing empty strings, so "/" yields no elements and the method returns an
		// empty string, while "" yields one empty element and returns "/".
		String[] elements = path.split("/");
		StringBuffer buffer = new StringBuffer();
		String start = "";
		if (!path.startsWith("/")) {
			start = "/";
		}
		for (int i = 0; i < elements.length; i++) {
			if (i == 0) {
				buffer.append(start);
			}
			String element = elements[i];
			element = URLEncoder.encode(element, "UTF-8");
			element = element.replaceAll("\\+", "%20");
			element = element.replaceAll("\\%40", "@");
			
			buffer.append(element);
			
			// The slash is appended only when the buffer does not already end with one, which
			// keeps empty segments from producing doubled slashes.
			if ((buffer.length() == 0 || (buffer.charAt(buffer.length() - 1) != '/'))) {
				buffer.append("/");
			}
		}
		return buffer.toString();
	}
	
	/**
	 * URLDecoder also turns "+" into a space, so a decoded path differs from the input wherever a
	 * literal plus was left unencoded.
	 */
	public String decodePath(String path) throws UnsupportedEncodingException {
		return URLDecoder.decode(path, "UTF-8");
	}

	/**
	 * Replaces every backslash and forward slash with a fixed token so the name contains no path
	 * separators; example "A/B" becomes "A_xF8FF_B".
	 */
	public String encodeDisplayName(String displayName) {
		return displayName.replaceAll("\\\\", "_xF8FE_")
				.replaceAll("/", "_xF8FF_");
	}



	/**
	 * Maps an Exchange content class to a folder type by exact string match; null, plain
	 * "urn:content-classes:folder" and any unlisted class all give UNKNOWN.
	 */
	public IMailStoreFolder.StoreFolderType parseFolderType(String contentClass) {
		if (contentClass != null) {
			if (contentClass.equals("urn:content-classes:calendarfolder")) {
				return IMailStoreFolder.StoreFolderType.CALENDAR;
			}
			else if (contentClass.equals("urn:content-classes:contactfolder")) {
				return IMailStoreFolder.StoreFolderType.CONTACTS;
			}
			else if (contentClass.equals("urn:content-classes:folder")) {
				return IMailStoreFolder.StoreFolderType.UNKNOWN;
			}
			else if (contentClass.equals("urn:content-classes:journalfolder")) {
				return IMailStoreFolder.StoreFolderType.JOURNAL;
			}
			else if (contentClass.equals("urn:content-classes:mailfolder")) {
				return IMailStoreFolder.StoreFolderType.MESSAGES;
			}
			else if (contentClass.equals("urn:content-classes:notesfolder")) {
				return IMailStoreFolder.StoreFolderType.NOTES;
			}
			else if (contentClass.equals("urn:content-classes:taskfolder")) {
				return IMailStoreFolder.StoreFolderType.TASKS;
			}
		}
		return IMailStoreFolder.StoreFolderType.UNKNOWN;
	}

	/**
	 * Follows 302 redirects during form-based login, carrying and collecting cookies. Each hop
	 * GETs the Location URL with the session cookie, or with the catalyst's Set-Cookie values when
	 * the session has none, stores any new cookie on the session and recurses while the answer is
	 * another 302.
	 */
	public void followLoginRedirects(IExchangeMailStoreSession session, HttpClient client, HttpMethod catalyst) throws HttpException, IOException {

		
		if (catalyst.getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY) {
			Header redirectHeader = catalyst.getResponseHeader("Location");
			if (redirectHeader  != null)  {
				
				logger.info("Received redirect request.  Following to [" + redirectHeader.getValue() + "]");
				GetMethod getter = null;
				try {
					String redirectTo = redirectHeader.getValue();
					getter = new GetMethod(redirectTo);
					fixMethod(getter, session);
					String cookie = session.getCookie();
					if (EmptyUtil.isEmpty(cookie)) {
						cookie = getExchangeFBACookie(catalyst);
					}
					getter.setRequestHeader("Cookie", cookie);
					
					// The client may be replaced with one suited to the redirect target; the
					// reassignment is local, so the caller's client reference is unchanged.
					client = HTTPService.getClientForUrl(redirectTo, client);
					
					int response = client.executeMethod(getter);
					
					cookie = this.getExchangeFBACookie(getter);
					if (logger.isDebugEnabled())
						logger.debug("Got Redirected FBA cookie of length [" + (cookie == null ? 0 : cookie.length()) + "]");
					// The session cookie is overwritten only when the hop returned a non-empty
					// cookie, so a hop without Set-Cookie keeps the previous value.
					if (!EmptyUtil.isEmpty(cookie)) {
						session.setCookie(cookie);
					}
					
					// The recursion runs inside the try, so each getter's connection is released
					// only after every later hop has returned.
					if (response == HttpStatus.SC_MOVED_TEMPORARILY) {
						followLoginRedirects(session, client, getter);
					}
				}
				finally {
					if (getter != null) {
						getter.releaseConnection();
					}
				}
			}
		}
	}

	/**
	 * Joins the values of all Set-Cookie response headers, matched case-insensitively, with ";" in
	 * header order, attributes included. Example: "a=1; path=/" and "b=2" give "a=1; path=/;b=2".
	 * With no such header it returns an empty string.
	 */
	public String getExchangeFBACookie(HttpMethod method) {
		Header[] headers = method.getResponseHeaders();
		int cookieCount = 0;
		StringBuffer cookieBuffer = new StringBuffer();
		
		for (int i = 0; i <headers.length; i++) {
			if (headers[i].getName().equalsIgnoreCase("set-cookie")) {
				if (cookieCount > 0) {
					cookieBuffer.append(";");
				}
				cookieBuffer.append(headers[i].getValue());
				cookieCount++;
			}
		}	
		String strCookie = cookieBuffer.toString();
		return strCookie;
	}
}
