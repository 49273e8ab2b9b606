/*
 * Issues a WebDAV DELETE against the URL given at construction, using the base class's shared
 * execute flow. parseResult returns null, so execute hands back null for a delete.
 */
package com.fenmeto.everymail.journal.web.adapter.exchange.webdav;

import com.fenmeto.everymail.journal.error.WebDavException;
import com.fenmeto.everymail.journal.web.interfaces.IExchangeMailStoreSession;
import com.fenmeto.everymail.journal.web.interfaces.IWebDavQueryResultSet;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.webdav.lib.methods.DeleteMethod;

/**
 * Class for a WebDav Delete query.
 * 
 * 
 */
public class ExchangeWebDavDeleteQuery extends ExchangeWebDavQuery {

	private DeleteMethod method;

	public ExchangeWebDavDeleteQuery(IExchangeMailStoreSession session,
			String url) {
		super(session, url);
	}

	@Override
	@SuppressWarnings("deprecation")
	public HttpMethod getHttpMethod()
			throws WebDavException {
		// The method is built once and cached. The debug flag is read only on that first call, so
		// setDebug must come before it.
		if (method == null) {
			method = new DeleteMethod(url);

			if (debug) {
				method.setDebug(1);
			}

		}
		return method;
	}

	@Override
	@SuppressWarnings("deprecation")
	public IWebDavQueryResultSet parseResult(
			HttpMethod method, int response)
			throws WebDavException {
		return null;
	}

}
