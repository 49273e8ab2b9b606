package com.fenmeto.everymail.journal.tools;

import com.fenmeto.everymail.journal.config.ApplicationProperties;
import com.fenmeto.everymail.journal.error.ExchangeSyncException;

public class FactoryReset { 

	/**
	 * Reset the application settings to their factory defaults.
	 *
	 * @param args
	 */
	public static void main(String[] args) {
		// On failure the stack trace is printed and main still returns normally.
		try {
			ApplicationProperties.getInstance().resetDefaults();
		} catch (ExchangeSyncException e) {
			e.printStackTrace();
		}
	}

}
