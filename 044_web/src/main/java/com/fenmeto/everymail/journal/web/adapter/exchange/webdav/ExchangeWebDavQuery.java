package com.fenmeto.everymail.journal.web.adapter.exchange.webdav;

import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.error.WebDavException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.adapter.exchange.ExchangeMailStoreAuthenticator;
import com.fenmeto.everymail.journal.web.interfaces.IExchangeMailStoreHost;
import com.fenmeto.everymail.journal.web.interfaces.IExchangeMailStoreSession;
import com.fenmeto.everymail.journal.web.interfaces.IHttpMailStoreSession;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreSession;
import com.fenmeto.everymail.journal.web.interfaces.IWebDavQuery;
import com.fenmeto.everymail.journal.web.interfaces.IWebDavQueryConstraint;
import com.fenmeto.everymail.journal.web.interfaces.IWebDavQueryField;
import com.fenmeto.everymail.journal.web.interfaces.IWebDavQueryOrderBy;
import com.fenmeto.everymail.journal.web.interfaces.IWebDavQueryResultSet;
import com.fenmeto.everymail.journal.web.interfaces.IWebDavQueryScope;
import com.fenmeto.everymail.journal.web.model.ExchangeService;
import com.fenmeto.everymail.journal.web.model.HTTPService;

import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.webdav.lib.WebdavState;

/**
 * Exchange implementation of interface to a WebDAV query. The class defines the
 * common methods for selecting and modifying WebDav collections.
 *
 */
public abstract class ExchangeWebDavQuery implements IWebDavQuery {

	/**
	 * Typed as the HTTP session interface although the constructor receives an Exchange session;
	 * the Exchange host is taken from that session once, at construction.
	 */
	protected IHttpMailStoreSession session;
	protected IExchangeMailStoreHost host;
	protected IWebDavQueryScope scope;

	protected List<IWebDavQueryField> fields = null;
	protected List<IWebDavQueryOrderBy> orders = null;
	protected List<Constraint> constraints = null;
	/**
	 * Guards init, so repeated calls keep the existing collections instead of replacing them.
	 */
	protected boolean intialised = false;
	protected boolean debug = false;

	protected String url;
	protected Set<String> namespaces = null;

	public ExchangeWebDavQuery(IExchangeMailStoreSession session, String url) {
		this.session = session;
		this.host = session.getExchangeHost();

		this.url = url;
		init(session);
	}

	/**
	 * Synchronized together with the flag check, so concurrent calls create the collections only
	 * once.
	 */
	public synchronized void init(IMailStoreSession session) {

		if (!intialised) {
			fields = new LinkedList<IWebDavQueryField>();
			orders = new LinkedList<IWebDavQueryOrderBy>();
			namespaces = new HashSet<String>();
			constraints = new LinkedList<Constraint>();

			intialised = true;
		}
	}

	public void addConstraint(IWebDavQueryConstraint constraint,
			IWebDavQueryConstraint.ConjunctionType conjunction) {
		Constraint c = new Constraint(constraint, conjunction);
		constraints.add(c);
	}

	public void addField(IWebDavQueryField field) {
		fields.add(field);
		// Recording the namespace here lets subclasses declare every field's namespace in the
		// request; duplicate namespaces collapse into one entry in the set.
		namespaces.add(field.getNamespace());
	}

	public void addOrderBy(IWebDavQueryOrderBy orderBy) {
		orders.add(orderBy);
	}

	/** Retrieve all namespaces used in the query */
	public Set<String> getNamespaces() throws WebDavException {
		return namespaces;
	}

	public final IWebDavQueryResultSet execute() throws WebDavException {
		IWebDavQueryResultSet result = null;
		HttpClient client = null;
		HttpMethod method = null;

		try {
			// Building the method first means a build failure, such as a PROPFIND without a scope,
			// is thrown before the client is touched.
			method = getMethod();

			client = session.getClient();
			HttpState clientState = client.getState();
			// A client with no state gets a new WebdavState, so the credentials set below have
			// somewhere to be stored.
			if (clientState == null) {
				clientState = new WebdavState();

				client.setState(clientState);
			}

			if (!host.isFormBasedAuth()) {
				HttpClientParams params = client.getParams();

				AuthScope authScope = new AuthScope(host.getHost(),
						host.getPort());

				// Set the host configuration for the client
				HostConfiguration hostConfig = client.getHostConfiguration();
				// Only the host is replaced with the query URL; the port and protocol already
				// configured on the client are kept.
				hostConfig.setHost(url, hostConfig.getPort(),
						hostConfig.getProtocol());

				// Set authentication stuff
				params.setAuthenticationPreemptive(true);
				// The session's authenticator must be an ExchangeMailStoreAuthenticator; any other
				// type fails with ClassCastException.
				clientState.setCredentials(authScope,
						((ExchangeMailStoreAuthenticator) session
								.getAuthenticator()).getCredentials());

			} else {
				// Form-based hosts authenticate by sending the session cookie instead of HTTP
				// credentials.
				method.setRequestHeader("Cookie", session.getCookie());
			}

			method.setFollowRedirects(true);
			int response = client.executeMethod(method);

			// Parsing happens after the status check and before releaseConnection in finally, so
			// the response body is read while the connection is still open.
			HTTPService.throwHTTPResponse(method, response);

			// Parse result
			result = parseResult(method, response);

		} catch (HttpException e) {
			// Transport errors are wrapped in the project's WebDavException.
			throw new WebDavException(e);
		} catch (IOException e) {
			// HttpException extends IOException in this library, so its handler must come first
			// for both catch blocks to compile.
			throw new WebDavException(e);
		} finally {
			if (method != null) {
				// Runs on success and on failure, so the connection is returned to the connection
				// manager even when parsing throws.
				method.releaseConnection();
			}
		}

		return result;
	}

	/** Get the appropriately constructed HttpClient HTTPMethod */
	public HttpMethod getMethod() throws WebDavException {
		HttpMethod method = this.getHttpMethod();

		try {
			ExchangeService service = ServiceLocator
					.locate(ExchangeService.class);
			// The service may return a different method object, and the returned one is what
			// execute sends.
			method = service.fixMethod(method, session);
		} catch (ServiceException e) {
			throw new WebDavException(e);
		}

		return method;
	}

	protected abstract HttpMethod getHttpMethod() throws WebDavException;

	public abstract IWebDavQueryResultSet parseResult(HttpMethod method,
			int response) throws WebDavException;

	/**
	 * Returns the live list, so changes made by the caller alter this query.
	 */
	public List<IWebDavQueryField> getFields() throws WebDavException {
		return this.fields;
	}

	/** Return a list of Order by conditions */
	public List<IWebDavQueryOrderBy> getOrderBys() throws WebDavException {
		return orders;
	}

	/** Set the Scope for the query */
	public void setScope(IWebDavQueryScope scope) {
		this.scope = scope;

	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/** Class that represents a filter for a WebDav query */
	protected final class Constraint {

		/**
		 * Because this is a non-static inner class, each instance also holds a reference to its
		 * enclosing query.
		 */
		private IWebDavQueryConstraint constraint;
		private IWebDavQueryConstraint.ConjunctionType conjunction;

		public Constraint(IWebDavQueryConstraint constraint,
				IWebDavQueryConstraint.ConjunctionType conjunction) {

			this.constraint = constraint;

			this.conjunction = conjunction;
		}

		public IWebDavQueryConstraint.ConjunctionType getConjunction() {
			return conjunction;
		}

		public void setConjunction(IWebDavQueryConstraint.ConjunctionType conjunction) {
			this.conjunction = conjunction;
		}

		public IWebDavQueryConstraint getConstraint() {
			return constraint;
		}

		public void setConstraint(IWebDavQueryConstraint constraint) {
			this.constraint = constraint;
		}

	}
}
