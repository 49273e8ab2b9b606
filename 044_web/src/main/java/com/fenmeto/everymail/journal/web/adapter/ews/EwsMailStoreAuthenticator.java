/*
 * Gives the EWS adapter its own authenticator type: each constructor passes its arguments
 * unchanged to ExchangeMailStoreAuthenticator, and EwsMailStoreAdapter.connect casts to this type
 * to build its session.
 */
package com.fenmeto.everymail.journal.web.adapter.ews;

import com.fenmeto.everymail.journal.web.adapter.exchange.ExchangeMailStoreAuthenticator;
import com.fenmeto.everymail.journal.web.interfaces.IAuthenticator;

public class EwsMailStoreAuthenticator extends ExchangeMailStoreAuthenticator {

	public EwsMailStoreAuthenticator() {
	}

	public EwsMailStoreAuthenticator(IAuthenticator authenticator, String host) {
		super(authenticator, host);
	}

	public EwsMailStoreAuthenticator(String host, String username, String password, String domain) {
		super(host, username, password, domain);
	}

}
