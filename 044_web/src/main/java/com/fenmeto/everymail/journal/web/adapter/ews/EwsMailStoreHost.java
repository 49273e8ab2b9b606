/*
 * Exchange host variant for EWS that reports no form-based authentication and carries the service
 * path, which defaults to /EWS/Exchange.asmx and can be replaced by setEwsPath.
 */
package com.fenmeto.everymail.journal.web.adapter.ews;

import com.fenmeto.everymail.journal.web.adapter.exchange.ExchangeMailStoreHost;

public class EwsMailStoreHost extends ExchangeMailStoreHost {
	private String ewsPath = "/EWS/Exchange.asmx";

	public EwsMailStoreHost() {
		super();
	}

	public EwsMailStoreHost(String host, String rootPath) {
		super(host, rootPath);
	}

	public boolean isFormBasedAuth() {
		return false;
	}

	public String getEwsPath() {
		return ewsPath;
	}

	public void setEwsPath(String ewsPath) {
		this.ewsPath = ewsPath;
	}
}
