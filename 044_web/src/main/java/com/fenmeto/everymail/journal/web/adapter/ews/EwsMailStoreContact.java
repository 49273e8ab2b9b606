package com.fenmeto.everymail.journal.web.adapter.ews;

import com.fenmeto.everymail.journal.web.adapter.exchange.ExchangeMailStoreContact;

/**
 * A contact read through Exchange Web Services. It has no session; its EWS item id is both its
 * path and its id.
 */
public class EwsMailStoreContact extends ExchangeMailStoreContact {

	public EwsMailStoreContact(String ewsItemId) {
		super(null, ewsItemId);
		this.setId(ewsItemId);
	}
}
