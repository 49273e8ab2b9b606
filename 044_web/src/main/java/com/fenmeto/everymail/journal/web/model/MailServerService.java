/*
 * Loads, lists, creates, updates and deletes mail server records, and builds HTTP URLs that point
 * into a mail store host. Every database method works in a Hibernate Session that the caller opens
 * and passes in. Email domains come from two places: getEmailDomains creates an adapter class
 * named by the server's protocol and asks it for the domains, and parseServerDomainRequest builds
 * unsaved EmailDomain objects from request parameters. The URL overloads all end in the
 * three-argument getMailMailboxUrl, which joins the connection string, mailbox, folder and path
 * with single slashes.
 */
package com.fenmeto.everymail.journal.web.model;

import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.EmailDomain;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.domain.MailServerType;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.domain.StoreProtocol;
import com.fenmeto.everymail.journal.web.form.ServerForm;
import com.fenmeto.everymail.journal.web.interfaces.IMailDomainAdapter;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreHost;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizer;
import com.fenmeto.everymail.journal.web.synchronize.MailSynchronizer;
import com.fenmeto.everymail.journal.web.synchronize.callback.MailSynchronizerCallback;
import com.fenmeto.everymail.journal.web.synchronize.factory.MailSynchronizerFactory;
import com.fenmeto.everymail.journal.web.util.WebUtils;
import com.fenmeto.util.EmptyUtil;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.URIException;
import org.hibernate.Query;
import org.hibernate.Session;

public class MailServerService extends ServiceBase {

	public MailServer load(Session sess, Integer id) {
		return load(sess, id, MailServer.class);
	}

	public MailServer load(Session sess, String id) {
		// Integer.valueOf throws NumberFormatException for a null or non-numeric id, before any
		// query runs.
		return load(sess, Integer.valueOf(id), MailServer.class);
	}

	public EmailDomain loadDomain(Session sess, String domain, MailServer server) {
		String strHql = "from EmailDomain m where m.mailServer.id=:mailServerId and m.domain=:domain";
		Query query = sess.createQuery(strHql);
		query.setInteger("mailServerId", server.getIdAsInt());
		query.setString("domain", domain);

		// getUniqueResultSafe returns null when no domain matches, and the first row, with a
		// warning, when the pair is not unique.
		return (EmailDomain) getUniqueResultSafe(query.list());
	}

	public List<MailServer> listAll(Session sess) {
		String strHql = "from MailServer";
		Query query = sess.createQuery(strHql);
		return query.list();
	}

	public List<MailServer> listByProtocol(Session sess, String protocol) {
		String strHql = "from MailServer m where m.protocol=:protocol";
		Query query = sess.createQuery(strHql);
		query.setString("protocol", protocol);
		return query.list();
	}
	
	public List<MailServer> listUnused(Session sess) {
		// A server counts as unused only when no LdapServer references it; mailboxes pointing at
		// it are not considered.
		String strHql = "from MailServer m where not exists (from LdapServer l where l.mailServer.id = m.id)";
		Query query = sess.createQuery(strHql);
		return query.list();
	}
	
	public List<MailServer> listEnabled(Session sess, boolean enabled) throws ServiceException {
		String strHql = "from MailServer where active = :active";
		Query query = sess.createQuery(strHql);
		query.setBoolean("active", enabled);
		return query.list();
	}
	
	public MailServer addNewServer(Session sess, ServerForm form) {
		MailServer server = new MailServer();
		server.setDateCreated(new Date());
		server.setHost(form.getHost());
		server.setName(form.getName());
		server.setPort(form.getPort());
		// The protocol is looked up by the form's id, so an unknown id leaves the server with a
		// null protocol.
		server.setProtocol(loadProtocol(sess, form.getProtocol()));

		DBService.save(sess, server);

		return server;
	}

	public StoreProtocol loadProtocol(Session sess, String id) {
		// The string id goes to Hibernate as it is, unlike load(Session, String), which converts
		// to Integer first.
		return load(sess, id, StoreProtocol.class);
	}

	public MailServerType loadType(Session sess, String id) {
		return load(sess, id, MailServerType.class);
	}

	/**
	 * Copies the same form fields as addNewServer onto a server the caller supplies, so it serves
	 * both new and existing entities.
	 */
	public void saveServer(Session sess, MailServer server, ServerForm form) {
		// dateCreated is set to the current time only when the server has none yet.
		if (server.getDateCreated() == null) {
			server.setDateCreated(new Date());
		}
		server.setHost(form.getHost());
		server.setName(form.getName());
		server.setPort(form.getPort());
		server.setProtocol(loadProtocol(sess, form.getProtocol()));

		DBService.save(sess, server);
	}

	public MailServer deleteServer(Session sess, Integer id) {
		MailServer server = (MailServer) sess.get(MailServer.class, id);
		// An unknown id gives null from sess.get, so nothing is deleted and null is returned.
		if (server != null) {
			List<Mailbox> boxes = server.getMailboxes();
			if (!EmptyUtil.isEmpty(boxes)) {
				// Each mailbox is kept but stops syncing and is detached, so none still references
				// the server when it is deleted.
				for (Mailbox mailbox : boxes) {
					mailbox.setSync(false);
					mailbox.setMailServer(null);
				}
			}
			
			sess.delete(server);
		}

		return server;
	}

	public Set<String> getEmailDomains(MailServer server) throws ServiceException {
		Set<String> domains = null;
		IMailDomainAdapter adapter = null;

		// With no adapter class configured on the protocol, the method returns null rather than an
		// empty set.
		if (!EmptyUtil.isEmpty(server.getProtocol().getDomainAdapter())) {
			try {
				// The adapter needs an accessible no-argument constructor, and a new instance is
				// made on each call; reflection and sync failures all surface as ServiceException.
				adapter = (IMailDomainAdapter) Class.forName(server.getProtocol().getDomainAdapter()).newInstance();
				domains = adapter.getDomains(server);
			}
			catch (InstantiationException e) {
				throw new ServiceException(e);
			}
			catch (IllegalAccessException e) {
				throw new ServiceException(e);
			}
			catch (ClassNotFoundException e) {
				throw new ServiceException(e);
			}
			catch (ExchangeSyncException e) {
				throw new ServiceException(e);
			}
		}

		return domains;
	}

	public ISynchronizer startMailSynchronizer(Session sess) throws ServiceException {
		SynchronizerService service = ServiceLocator.locate(SynchronizerService.class);
		return service.startSynchronizer(sess, MailSynchronizer.class, new MailSynchronizerCallback(), new MailSynchronizerFactory());
	}

	public HttpURL getMailRootUrl(IMailStoreHost host) throws ServiceException {
		// Passing null for mailbox and path leaves just the connection string and the host's
		// folder.
		return getMailMailboxUrl(host, null, null);
	}

	public HttpURL getMailHostUrl(IMailStoreHost host) throws ServiceException {
		return getMailHostUrl(host, null);
	}

	public HttpURL getMailHostUrl(IMailStoreHost host, String path) throws ServiceException {
		// The mailbox comes from the host itself.
		return getMailMailboxUrl(host, host.getMailbox(), path);
	}

	public HttpURL getMailMailboxUrl(IMailStoreHost host, String mailbox) throws ServiceException {
		return getMailMailboxUrl(host, mailbox, null);
	}

	/**
	 * Produces one EmailDomain for each "allDomains" value and marks it selected when the same
	 * value is also in "selectedDomains"; with no "allDomains" values the list is empty, and
	 * nothing is saved here.
	 */
	public List<EmailDomain> parseServerDomainRequest(Session sess, MailServer server, HttpServletRequest request) {
		List<EmailDomain> domains = new LinkedList<EmailDomain>();
		String strSelected = "selectedDomains";
		String strAll = "allDomains";

		String arrSelected[] = request.getParameterValues(strSelected);
		String arrAll[] = request.getParameterValues(strAll);
		EmailDomain domain = null;

		// One timestamp is shared, so every domain built from one request gets the same
		// dateCreated.
		Date now = new Date();

		if (!EmptyUtil.isEmpty(arrAll)) {
			if (!EmptyUtil.isEmpty(arrSelected)) {
				// Arrays.binarySearch below gives correct answers only on a sorted array.
				Arrays.sort(arrSelected);
			}

			for (String value : arrAll) {
				domain = new EmailDomain();
				domain.setDateCreated(now);
				domain.setIncludeSubDomains(true);
				domain.setMailServer(server);
				domain.setDomain(value);

				if (!EmptyUtil.isEmpty(arrSelected)) {
					// binarySearch returns a non-negative index when the value is found and a
					// negative insertion point otherwise; e.g. selected ["a.com","c.com"] and all
					// ["a.com","b.com"] mark a.com true and b.com false.
					domain.setSelected(Arrays.binarySearch(arrSelected, value) > -1);
				}
				else {
					domain.setSelected(false);
				}

				domains.add(domain);
			}
		}

		return domains;
	}

	public HttpURL getMailMailboxUrl(IMailStoreHost host, String mailbox, String path) throws ServiceException {
		// The connection string must be non-null; only it is trimmed, and mailbox, folder and path
		// are appended untrimmed.
		String strUrl = host.getConnectionString().trim();
		String folder = host.getFolder();

		// The leading slash makes the result a path from the host root.
		if (!strUrl.startsWith("/")) {
			strUrl = "/" + strUrl;
		}

		// Whitespace-only parts are skipped. A slash is added only when neither side has one, e.g.
		// "/exchange" + "john" + "Inbox" + "/msg1" gives "/exchange/john/Inbox/msg1".
		if (mailbox != null && mailbox.trim().length() > 0) {
			if (!mailbox.startsWith("/") && !strUrl.endsWith("/")) {
				strUrl += "/";
			}

			strUrl += mailbox;
		}

		if (folder != null && folder.trim().length() > 0) {
			if (!folder.startsWith("/") && !strUrl.endsWith("/")) {
				strUrl += "/";
			}

			strUrl += folder;
		}

		if (path != null && path.trim().length() > 0) {
			if (!path.startsWith("/") && !strUrl.endsWith("/")) {
				strUrl += "/";
			}

			strUrl += path;
		}

		try {
			// The joined path goes through cleanURI and is then resolved against the host;
			// encoding and URI errors are wrapped in ServiceException.
			strUrl = WebUtils.cleanURI(strUrl);
			return WebUtils.getHostUrlRelative(host, strUrl);
		}
		catch (UnsupportedEncodingException e) {
			throw new ServiceException(e);
		}
		catch (URIException e) {
			throw new ServiceException(e);
		}
	}
}
