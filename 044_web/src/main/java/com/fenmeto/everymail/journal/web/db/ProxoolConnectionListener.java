/*
 * Keeps a running count of live connections in one Proxool pool and logs it at debug level each
 * time a connection is created or closed. Statement execution and failure events are accepted but
 * do nothing.
 */
package com.fenmeto.everymail.journal.web.db;

import java.sql.Connection;

import org.apache.log4j.Logger;
import org.logicalcobwebs.proxool.ConnectionListenerIF;

public class ProxoolConnectionListener implements ConnectionListenerIF {
	static Logger logger = Logger.getLogger(ProxoolConnectionListener.class);

	/**
	 * Starts at zero, goes up on each birth and down on each death; after three births and one
	 * death it reads 2.
	 */
	private int num = 0;
	private final String alias;

	public ProxoolConnectionListener(String alias) {
		this.alias = alias;
	}

	/**
	 * Synchronized together with onDeath so that the counter change and the value written to the
	 * log match when the pool calls back from several threads.
	 */
	@Override
	public synchronized void onBirth(Connection connection) {
		num++;
		// The guard avoids building the message when debug output is off.
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("Proxool pool [").append(alias)
					.append("] created connection [").append(num).append("]")
					.toString());
		}
	}

	@Override
	public synchronized void onDeath(Connection connection, int reasonCode) {
		num--;
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("Proxool pool [").append(alias)
					.append("] closed connection [").append(num).append("]")
					.toString());
		}
	}

	@Override
	public void onExecute(String command, long elapsedTime) {
	}

	@Override
	public void onFail(String command, Exception error) {
	}

	public String getAlias() {
		return alias;
	}
}
