/*
 * Connects to an Exchange server over HTTP and then runs folder, contact, item and delete
 * operations against it through ExchangeService. The getters turn a mail server's settings into
 * host and authenticator objects. Connect logs in one of two ways: it posts the credentials to a
 * form-based login page and keeps the returned cookie in the session, or it opens a WebDAV
 * resource with NT credentials and reuses that resource's HttpClient. The session from the last
 * connect is kept in storeSession, and getItemStream, delete, getFolder, listFolders, listContacts
 * and test(host, mailbox) all read it, so a connect must come first.
 */
package com.fenmeto.everymail.journal.web.adapter.exchange;

import com.fenmeto.everymail.journal.error.AuthenticationException;
import com.fenmeto.everymail.journal.error.ConnectionException;
import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.error.WebDavException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.adapter.exchange.webdav.SSLSafeWebdavResource;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.flavor.FlavorFactory;
import com.fenmeto.everymail.journal.web.interfaces.IAuthenticator;
import com.fenmeto.everymail.journal.web.interfaces.IExchangeMailStoreSession;
import com.fenmeto.everymail.journal.web.interfaces.IMailServer;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreAdapter;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreAuthenticator;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreContact;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreContactFilter;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreFlavor;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreFolder;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreFolderFilter;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreHost;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreSession;
import com.fenmeto.everymail.journal.web.interfaces.IMailbox;
import com.fenmeto.everymail.journal.web.model.ExchangeService;
import com.fenmeto.everymail.journal.web.model.HTTPService;
import com.fenmeto.everymail.journal.web.model.MailServerService;
import com.fenmeto.everymail.journal.web.util.WebUtils;
import com.fenmeto.util.EmptyUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.Collection;
import java.util.Date;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.log4j.Logger;
import org.apache.webdav.lib.WebdavResource;
import org.apache.webdav.lib.WebdavSession;
import org.apache.webdav.lib.WebdavState;

public class ExchangeMailStoreAdapter implements IMailStoreAdapter {

	private final static Logger logger = Logger.getLogger(ExchangeMailStoreAdapter.class);

	/**
	 * Assigned only on the WebDAV (non-form) path of connect; disconnect closes it only when it is
	 * set.
	 */
	WebdavSession session = null;
	/**
	 * Looked up through ServiceLocator on the first connect and reused after that, so any method
	 * that calls it needs a prior connect.
	 */
	ExchangeService service = null;
	/**
	 * Like service, this is located lazily by connect; the list methods call it directly and
	 * therefore also depend on a prior connect.
	 */
	MailServerService mailServerService = null;
	IMailStoreFolderFilter filter = null;
	/**
	 * Assigned only by connect(flavor, host, authenticator); the overloads that take a server or
	 * no flavor reach it through that method.
	 */
	IMailStoreSession storeSession;
	MultiThreadedHttpConnectionManager manager = null;
	/**
	 * Set to true only at the end of a successful connect and back to false by disconnect.
	 */
	boolean connected = false;

	@Override
	public IMailStoreAuthenticator getAuthenticator(IMailServer server,
			String username, String password) throws ExchangeSyncException {

		// A backslash separates domain from user, so "CORP\jdoe" gives domain "CORP" and username
		// "jdoe"; without a backslash the domain stays an empty string.
		String domain = "";
		if (username != null && username.indexOf('\\') > -1) {
			// The regex "\\\\" matches one literal backslash.
			String[] split = username.split("\\\\");
			domain = split[0];
			username = split[1];
		}

		return new ExchangeMailStoreAuthenticator(server.getHost(), username,
				password, domain);
	}

	@Override
	public IMailStoreAuthenticator getBackupAuthenticator(IMailServer server)
			throws ExchangeSyncException {
		// Copies the server's stored backup credentials; a null stored authenticator yields empty
		// strings, not null.
		ExchangeMailStoreAuthenticator eAuth = new ExchangeMailStoreAuthenticator(
				server.getBackupAuthenticator(), server.getHost());
		return eAuth;
	}

	@Override
	public IMailStoreAuthenticator getJournalAuthenticator(IMailServer server)
			throws ExchangeSyncException {
		ExchangeMailStoreAuthenticator eAuth = new ExchangeMailStoreAuthenticator(
				server.getJournalAuthenticator(), server.getHost());
		return eAuth;
	}

	@Override
	public IMailStoreHost getHost(String hostname, String url, int port,
			boolean secure) {
		ExchangeMailStoreHost eHost = new ExchangeMailStoreHost(hostname, url);
		eHost.setPort(port);
		eHost.setSecure(secure);
		return eHost;
	}

	@Override
	public IMailStoreHost getMailboxHost(IMailServer server, IMailbox mailbox)
			throws ExchangeSyncException {
		// The server's flavor decides how the mailbox maps to a path string, and the String
		// overload below then builds the host from that path.
		IMailStoreFlavor flavor = FlavorFactory.getInstance().getFlavor(server);
		String mailboxId = flavor.getMailboxPath(mailbox);

		return getMailboxHost(server, mailboxId);
	}

	@Override
	public IMailStoreHost getMailboxHost(IMailServer server, String mailbox)
			throws ExchangeSyncException {
		// The server must be a MailServer, because the Exchange paths, port, security and
		// form-login settings are read only from that class.
		MailServer mServer = (MailServer) server;
		ExchangeMailStoreHost host = new ExchangeMailStoreHost(server.getHost(),
				mServer.getExchangeMailboxPath());
		// This is the only difference from getServerHost: the mailbox path is set on the host.
		host.setMailbox(mailbox);
		host.setPort(mServer.getPort());
		host.setSecure(mServer.isSecure());
		host.setFormBasedAuth(mServer.isFormBasedAuth());
		host.setFormBasedAuthUri(mServer.getFormBasedAuthUri());
		return host;
	}

	@Override
	public IMailStoreHost getServerHost(IMailServer server)
			throws ExchangeSyncException {
		MailServer mServer = (MailServer) server;
		ExchangeMailStoreHost host = new ExchangeMailStoreHost(server.getHost(),
				mServer.getExchangeMailboxPath());
		host.setPort(mServer.getPort());
		host.setSecure(mServer.isSecure());
		host.setFormBasedAuth(mServer.isFormBasedAuth());
		host.setFormBasedAuthUri(mServer.getFormBasedAuthUri());
		return host;
	}

	@Override
	public IMailStoreHost getPublicHost(IMailServer server)
			throws ExchangeSyncException {
		MailServer mServer = (MailServer) server;
		// Uses the public folder path instead of the mailbox path; the other settings match
		// getServerHost.
		ExchangeMailStoreHost host = new ExchangeMailStoreHost(server.getHost(),
				mServer.getExchangePublicPath());
		host.setPort(mServer.getPort());
		host.setSecure(mServer.isSecure());
		host.setFormBasedAuth(mServer.isFormBasedAuth());
		host.setFormBasedAuthUri(mServer.getFormBasedAuthUri());
		return host;
	}

	@Override
	public IMailStoreSession connect(IMailStoreFlavor flavor,
			IMailStoreHost host, IAuthenticator authenticator)
			throws ExchangeSyncException {
		ExchangeMailStoreHost ehost = (ExchangeMailStoreHost) host;
		ExchangeMailStoreAuthenticator eauthenticator = (ExchangeMailStoreAuthenticator) authenticator;
		// Overload resolution picks the protected Exchange-typed connect, and its result becomes
		// the session that the later operations use.
		this.storeSession = connect(flavor, ehost, eauthenticator);
		return this.storeSession;
	}

	@Override
	public IMailStoreSession connect(IMailServer server, IMailStoreHost host,
			IAuthenticator authenticator) throws ExchangeSyncException {
		IMailStoreFlavor flavor = null;
		// A null server leaves the flavor null, so the WebDAV login falls back to the username as
		// the mailbox path.
		if (server != null)
			flavor = FlavorFactory.getInstance().getFlavor(server);
		return connect(flavor, host, authenticator);
	}

	@Override
	public IMailStoreSession connect(IMailStoreHost host,
			IAuthenticator authenticator) throws ExchangeSyncException {
		// The cast selects this class's flavor overload for the null argument.
		return connect((IMailStoreFlavor) null, host, authenticator);
	}

	@Override
	public boolean test(IMailStoreHost host) throws ExchangeSyncException {
		return test((ExchangeMailStoreHost) host);
	}

	@SuppressWarnings("deprecation")
	public boolean test(ExchangeMailStoreHost host) throws ExchangeSyncException {
		HttpClient client = HTTPService.getClientForHttpHost(host);
		GetMethod method = null;
		try {
			// Sends a plain GET to the host's connection string. True is returned only for status
			// 200, and any other status that throwHTTPResponse does not turn into an exception
			// returns false.
			method = new GetMethod(host.getConnectionString()
					.toString());
			int result = client.executeMethod(method);
			HTTPService.throwHTTPResponse(method, result);
			if (result == HttpURLConnection.HTTP_OK)
				return true;
			return false;
		} catch (URIException e) {
			throw new ExchangeSyncException(e);
		} catch (HttpException e) {
			throw new ExchangeSyncException(e);
		} catch (IOException e) {
			throw new ExchangeSyncException(e);
		} finally {
			// Hands the connection back in every outcome, including the exception paths.
			if (method != null) {
				method.releaseConnection();
			}
		}
	}

	protected IMailStoreSession connect(IMailStoreFlavor flavour,
			ExchangeMailStoreHost host,
			ExchangeMailStoreAuthenticator authenticator)
			throws ExchangeSyncException {

		// Starts the form-login attempt counter at 1.
		return connect(flavour, host, authenticator, 1);
	}

	@SuppressWarnings("deprecation")
	private synchronized IMailStoreSession connect(IMailStoreFlavor flavor,
			ExchangeMailStoreHost host,
			ExchangeMailStoreAuthenticator authenticator, int retry)
			throws ExchangeSyncException {
		HttpURL uri = null;
		IExchangeMailStoreSession exchangeSession = null;

		if (service == null) {
			try {
				service = ServiceLocator.locate(ExchangeService.class);
			} catch (ServiceException e) {
				throw new ExchangeSyncException(e);
			}
		}

		if (mailServerService == null) {
			try {
				mailServerService = ServiceLocator
						.locate(MailServerService.class);
			} catch (ServiceException e) {
				throw new ExchangeSyncException(e);
			}
		}

		try {

			if (logger.isDebugEnabled()) {
				logger.debug("Connecting to Exchange Server at [" + host
						+ "] using authentication ["
						+ authenticator.getDomain() + "\\"
						+ authenticator.getUsername() + "/"
						+ "****" + "]");
			}

			HttpClient client = HTTPService.getClientForHttpHost(host);

			PostMethod poster = null;
			String cookie = null;
			exchangeSession = new ExchangeMailStoreSession(host, authenticator);

			if (host.isFormBasedAuth()) {
				if (logger.isDebugEnabled()) {
					logger.debug("Form base authentication for [" + host
							+ "] is enabled");
				}

				// The credentials are scoped to this host and port, and a WebdavState is created
				// when the client has no state yet.
				AuthScope authScope = new AuthScope(host.getHost(),
						host.getPort());
				HttpState clientState = client.getState();
				if (clientState == null) {
					clientState = new WebdavState();
					client.setState(clientState);
				}
				clientState.setCredentials(authScope,
						authenticator.getCredentials());

				// Form login cannot proceed without a login path.
				if (EmptyUtil.isEmpty(host.getFormBasedAuthUri())) {
					throw new ExchangeSyncException(
							"Unable to authenticate via FBA.  Path (url) to FBA login was not found.");
				}

				// Gives the path a leading slash, so "login" becomes "/login" before it is
				// resolved against the host.
				String fbaPath = host.getFormBasedAuthUri().trim();
				if (!fbaPath.startsWith("/"))
					fbaPath = "/" + fbaPath;

				try {

					uri = WebUtils.getHostUrlRelative(host, fbaPath);
					if (logger.isDebugEnabled()) {
						logger.debug("Authenticating FBA against ["
								+ uri.getEscapedURI() + "]");
					}
					// The mail root URL is sent as the destination for the login form.
					HttpURL destinationUrl = mailServerService
							.getMailRootUrl(host);
					poster = new PostMethod(uri.getEscapedURI());
					service.fixMethod(poster, exchangeSession);
					poster.setRequestHeader("Content-type",
							"application/x-www-form-urlencoded");
					poster.addParameter("destination",
							destinationUrl.getEscapedURI());
					poster.addParameter("flags", "4");
					poster.addParameter("username", authenticator.getDomain()
							+ "\\" + authenticator.getUsername());
					poster.addParameter("password", authenticator.getPassword());
					// With cookies ignored, the client keeps no cookies itself; the login cookie
					// is read from the response by ExchangeService and carried in the session
					// instead.
					client.getParams().setCookiePolicy("ignoreCookies");
					int response = client.executeMethod(poster);
					poster.releaseConnection();

					cookie = service.getExchangeFBACookie(poster);
					if (logger.isDebugEnabled()) {
						logger.debug("Got FBA cookie [" + cookie + "]");
					}
					exchangeSession.setCookie(cookie);

					// A successful login is expected to answer with a 302 redirect. Any other
					// status retries through recursion with a fresh session, so attempts 1 to 4
					// recurse and attempt 5 goes to throwHTTPResponse.
					if (response != HttpURLConnection.HTTP_MOVED_TEMP) {
						if (retry < 5) {
							retry++;
							// retry the login, up to five attempts in total
							return connect(flavor, host, authenticator, retry);
						}
						HTTPService.throwHTTPResponse(poster, response);
					} else {
						// On a 302, the login redirects are followed using the session and its
						// cookie.
						service.followLoginRedirects(exchangeSession, client,
								poster);
					}

				} finally {
					if (poster != null)
						poster.releaseConnection();
				}

			} else {

				// For a WebDAV login, the mailbox path comes from the flavor when one is given and
				// from the username otherwise.
				String mailbox = authenticator.getUsername();
				if (flavor != null)
					mailbox = flavor.getMailboxPath(authenticator);

				uri = mailServerService.getMailMailboxUrl(host, mailbox, null);

				// SSL hosts use SSLSafeWebdavResource, while other hosts use a plain
				// WebdavResource.
				if (host.isSSL())
					this.session = new SSLSafeWebdavResource(uri,
							authenticator.getCredentials(), 5, 1);
				else
					this.session = new WebdavResource(uri,
							authenticator.getCredentials(), 5, 1);
				// The WebDAV resource's HttpClient is taken over and then passed through
				// HTTPService for this host's settings.
				client = this.session.getSessionInstance(uri);
				client = HTTPService.getClientForHttpHost(host, client);
			}

			// Later requests such as test(host, mailbox) use this client from the session.
			exchangeSession.setClient(client);

		} catch (HttpException e) {

			try {
				// The placeholder is used when the failure happens before any URI was built.
				String strhost = "???";
				if (uri != null)
					strhost = uri.getURI();
				String msg = "Could not connect to [" + strhost
						+ "].  Server responded with error code "
						+ e.getReasonCode();

				// Status 401 or 403 is reported as an authentication failure. The catch below logs
				// every exception raised here through ErrorHandler, rethrows ConnectionException
				// unchanged and wraps anything else with the reason code.
				if (e.getReasonCode() == HttpURLConnection.HTTP_UNAUTHORIZED
						|| e.getReasonCode() == HttpURLConnection.HTTP_FORBIDDEN) {
					throw new AuthenticationException(msg);
				}
				// A bad URI on the form-login path names the configured login path in the message.
				if (e instanceof URIException) {
					URIException ue = (URIException) e;
					if (host.isFormBasedAuth())
						throw new ConnectionException(
								"Invalid Form Based Authentication path ["
										+ host.getFormBasedAuthUri() + "]\n"
										+ ue.getMessage(), ue.getReasonCode());
					else
						throw new ConnectionException("Invalid URI: "
								+ ue.getMessage(), ue.getReasonCode());
				} else {
					throw new ConnectionException(msg, e.getReasonCode());
				}

			} catch (Exception ex) {
				ErrorHandler.handleError(ex, "Failed to connect to server");
				if (ex instanceof ConnectionException) {
					throw (ConnectionException) ex;
				}
				throw new ConnectionException(
						"Could not connect to server.  Server responded with error code "
								+ e.getReasonCode(), e.getReasonCode());
			}
		} catch (IOException e) {

			// An I/O failure is mapped in this order: a URI error with its reason code, a network
			// error with ErrorHandler's message, then the exception's own message, then a generic
			// text.
			if (e instanceof URIException) {
				URIException ue = (URIException) e;
				throw new ConnectionException(
						"Cannot establish connection, HTTP Error "
								+ ue.getReasonCode(), e, ue.getReasonCode());
			} else if (ErrorHandler.isNetException(e)) {
				throw new ConnectionException(
						ErrorHandler.getNetErrorMessage(e), e, true);
			} else if (e.getMessage() != null) {
				throw new ConnectionException(e.getMessage(), e);
			} else {
				throw new ConnectionException(
						"Cannot establish connection", e);
			}
		}

		// A retry attempt that returns early sets this flag itself, so it is reached only by the
		// attempt that succeeded.
		this.connected = true;
		exchangeSession.setDebug(logger.isDebugEnabled());
		return exchangeSession;
	}

	@Override
	public synchronized void disconnect() throws ExchangeSyncException {
		if (this.session != null) {
			try {
				// If closing fails, the exception propagates and the connected flag keeps its old
				// value.
				this.session.closeSession();
			} catch (IOException e) {
				throw new ExchangeSyncException(e);
			}
		}

		this.connected = false;
	}

	@Override
	public InputStream getItemStream(String path) throws ExchangeSyncException {
		return service.getMessageStream(this.storeSession, path);
	}

	@Override
	public void delete(String path) throws ExchangeSyncException {
		try {
			// The path is turned into a raw absolute URL on the session's host, and an encoding
			// failure is wrapped.
			this.service.delete(this.storeSession, WebUtils
					.getRawHostUrlAbsolute(this.storeSession.getHost(), path));
		} catch (UnsupportedEncodingException e) {
			throw new ExchangeSyncException(e);
		}
	}

	@Override
	public IMailStoreFolder getFolder(String path)
			throws ExchangeSyncException {
		try {
			return service.getFolder(this, this.storeSession, WebUtils
					.getRawHostUrlAbsolute(this.storeSession.getHost(), path));
		} catch (UnsupportedEncodingException e) {
			throw new ExchangeSyncException(e);
		}
	}

	@Override
	public Collection<IMailStoreFolder> listFolders(IMailServer store,
			IMailbox mailbox) throws ExchangeSyncException {

		// A null store is only logged here; it is still passed to FlavorFactory.
		if (store == null) {
			ExchangeMailStoreAdapter.logger
					.warn("IMailServer store is NULL when trying to list folders");
		}

		IMailStoreFlavor flavor = FlavorFactory.getInstance().getFlavor(store);
		String strMailbox = flavor.getMailboxPath(mailbox);
		// The session's host must be an ExchangeMailStoreHost for this cast.
		HttpURL url = mailServerService.getMailMailboxUrl(
				(ExchangeMailStoreHost) this.storeSession.getHost(), strMailbox);
		// A null filter is passed, unlike the overload below, which forwards the caller's filter.
		return this.service.getFolderList(this, this.storeSession, url, null);
	}

	@Override
	public Collection<IMailStoreFolder> listFolders(IMailServer store,
			IMailbox mailbox, IMailStoreFolderFilter filter)
			throws ExchangeSyncException {

		IMailStoreFlavor flavor = FlavorFactory.getInstance().getFlavor(store);
		String strMailbox = flavor.getMailboxPath(mailbox);
		HttpURL url = mailServerService.getMailMailboxUrl(
				(ExchangeMailStoreHost) this.storeSession.getHost(), strMailbox);
		return this.service
				.getFolderList(this, this.storeSession, url, filter);
	}

	@Override
	public Collection<IMailStoreContact> listContacts(IMailServer server,
			IMailbox mailbox, IMailStoreContactFilter filter)
			throws ExchangeSyncException {

		// Passes null for modifiedAfter.
		return listContacts(server, mailbox, filter, null);

	}

	@Override
	public Collection<IMailStoreContact> listContacts(IMailServer server,
			IMailbox mailbox, IMailStoreContactFilter filter,
			Date modifiedAfter) throws ExchangeSyncException {

		IMailStoreFlavor flavor = FlavorFactory.getInstance().getFlavor(server);
		String strMailbox = flavor.getMailboxPath(mailbox);
		HttpURL url = mailServerService.getMailMailboxUrl(
				(ExchangeMailStoreHost) this.storeSession.getHost(), strMailbox);
		return this.service.getContactList(this, this.storeSession, url,
				filter, modifiedAfter);
	}

	@Override
	public Collection<IMailStoreContact> listContacts(IMailServer server,
			IMailbox mailbox) throws ExchangeSyncException {

		return listContacts(server, mailbox, null);
	}

	@Override
	public boolean isRetry() {
		// Always reports that retries are allowed.
		return true;
	}

	@Override
	public IMailStoreSession getSession() {
		return this.storeSession;
	}

	@Override
	public boolean isConnected() {
		return this.connected;
	}

	@Override
	@SuppressWarnings("deprecation")
	public boolean test(IMailStoreHost host, String mailbox)
			throws ExchangeSyncException {

		HttpClient client = null;
		HttpMethod method = null;
		ExchangeMailStoreHost ehost = (ExchangeMailStoreHost) host;
		// Uses the client and credentials of the session from the last connect, and sends the GET
		// to the mailbox value as given.
		IExchangeMailStoreSession eSession = (IExchangeMailStoreSession) storeSession;

		try {

			method = new GetMethod(mailbox);
			client = eSession.getClient();
			HttpState clientState = client.getState();
			if (clientState == null) {
				clientState = new WebdavState();
				client.setState(clientState);
			}

			// Without form login, the host is replaced while the configured port and protocol are
			// kept, and credentials are sent preemptively. With form login, only the session
			// cookie is attached.
			if (!ehost.isFormBasedAuth()) {
				HttpClientParams params = client.getParams();
				AuthScope authScope = new AuthScope(host.getHost(),
						host.getPort());
				HostConfiguration hostConfig = client.getHostConfiguration();
				hostConfig.setHost(host.getHost(), hostConfig.getPort(),
						hostConfig.getProtocol());
				params.setAuthenticationPreemptive(true);
				clientState
						.setCredentials(
								authScope,
								((ExchangeMailStoreAuthenticator) eSession
										.getAuthenticator()).getCredentials());
			} else {
				method.setRequestHeader("Cookie", eSession.getCookie());
			}
			method.setFollowRedirects(true);
			// Any failure is rethrown as a WebDavException, so true is returned only when no
			// exception occurred.
			int response = client.executeMethod(method);
			HTTPService.throwHTTPResponse(method, response);
		} catch (HttpException e) {
			throw new WebDavException(e);
		} catch (IOException e) {
			throw new WebDavException(e);
		} finally {
			if (method != null) {
				method.releaseConnection();
			}
		}

		return true;
	}
}
