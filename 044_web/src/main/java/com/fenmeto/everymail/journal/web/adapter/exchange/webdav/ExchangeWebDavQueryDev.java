/*
 * Offers a second variant of the shared Exchange WebDAV request flow. Subclasses supply and parse
 * the method, while this class holds fields, constraints, namespaces and scope and runs the
 * request. It differs from ExchangeWebDavQuery in several ways: it accepts an HttpURL, takes the
 * host by casting session.getHost(), keeps no sort keys and always sends HTTP credentials, with no
 * cookie branch. It also sets the compatibility cookie policy, does not enable redirects, and its
 * execute is not final.
 */
package com.fenmeto.everymail.journal.web.adapter.exchange.webdav;

import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.error.WebDavException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.adapter.exchange.ExchangeMailStoreAuthenticator;
import com.fenmeto.everymail.journal.web.adapter.exchange.ExchangeMailStoreHost;
import com.fenmeto.everymail.journal.web.interfaces.IExchangeMailStoreSession;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreSession;
import com.fenmeto.everymail.journal.web.interfaces.IWebDavQuery;
import com.fenmeto.everymail.journal.web.interfaces.IWebDavQueryConstraint;
import com.fenmeto.everymail.journal.web.interfaces.IWebDavQueryField;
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
import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.webdav.lib.WebdavState;

public abstract class ExchangeWebDavQueryDev implements IWebDavQuery {

	protected IExchangeMailStoreSession session;
	/**
	 * Cast from session.getHost() in both constructors, so a session whose host is not an
	 * ExchangeMailStoreHost fails with ClassCastException during construction.
	 */
	protected ExchangeMailStoreHost host;
	protected IWebDavQueryScope scope;

	protected List<IWebDavQueryField> fields = null;
	protected List<Constraint> constraints = null;
	protected boolean intialised = false;
	protected boolean debug = false;

	protected String url;
	protected Set<String> namespaces = null;

	public ExchangeWebDavQueryDev(IExchangeMailStoreSession session,
			HttpURL url) {
		this.session = session;
		this.host = (ExchangeMailStoreHost) session.getHost();

		// The escaped URI form is stored, so characters that need escaping appear percent-encoded
		// in the request target.
		this.url = url.getEscapedURI();
		init(session);
	}
	
	public ExchangeWebDavQueryDev(IExchangeMailStoreSession session,
			String url) {
		this.session = session;
		this.host = (ExchangeMailStoreHost) session.getHost();

		this.url = url;
		init(session);
	}

	/**
	 * Creates the collections only on the first call; the flag stops later calls from discarding
	 * fields already added.
	 */
	public synchronized void init(IMailStoreSession session) {

		if (!intialised) {
			fields = new LinkedList<IWebDavQueryField>();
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
		// Each field's namespace is recorded so a subclass can declare all of them; duplicate
		// namespaces collapse into one entry in the set.
		namespaces.add(field.getNamespace());
	}

	/** Retrieve all namespaces used in the query */
	public Set<String> getNamespaces() throws WebDavException {
		return namespaces;
	}

	public IWebDavQueryResultSet execute() throws WebDavException {
		IWebDavQueryResultSet result = null;
		HttpClient client = null;
		HttpMethod method = null;

		try {

			// Unlike ExchangeWebDavQuery, this fetches the client before the method is built.
			client = session.getClient();

			// Get method configured with headers
			method = getMethod();

			// Set the host configuration for the client
			HostConfiguration hostConfig = client.getHostConfiguration();
			// Uses the single-argument form with only the URL string, unlike the three-argument
			// call in ExchangeWebDavQuery that keeps the client's existing port and protocol.
			hostConfig.setHost(url);

			HttpState clientState = client.getState();
			if (clientState == null) {
				clientState = new WebdavState();

				client.setState(clientState);
			}

			HttpClientParams params = client.getParams();
			// Credentials are set for the host's name and port whatever its authentication mode.
			// The cast requires an ExchangeMailStoreAuthenticator.
			AuthScope authScope = new AuthScope(host.getHost(),
					host.getPort());
	
			// Set authentication stuff
			clientState.setCredentials(authScope,
			 ((ExchangeMailStoreAuthenticator)
			 session.getAuthenticator()).getCredentials());
			 
			params.setAuthenticationPreemptive(true);
			
			params.setCookiePolicy("compatibility");
			
			// params is the client's own parameter object, so the preemptive flag and cookie
			// policy persist for later requests made with this session's client.
			client.setParams(params);

			// Redirect following is not enabled here, unlike ExchangeWebDavQuery.
			int response = client.executeMethod(method);

			// Parsing runs before releaseConnection in finally, so the reply is read while the
			// connection is still open.
			HTTPService.throwHTTPResponse(method, response);

			// Parse result
			result = parseResult(method, response);

		} catch (HttpException e) {
			// Transport errors are wrapped in the project's WebDavException.
			throw new WebDavException(e);
		} catch (IOException e) {
			// HttpException extends IOException, so its handler must come before this one.
			throw new WebDavException(e);
		} finally {
			if (method != null) {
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
	 * Returns the live list rather than a copy.
	 */
	public List<IWebDavQueryField> getFields() throws WebDavException {
		return this.fields;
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
