/*
 * Process variant that runs the service with no tray icon.
 */
package com.fenmeto.everymail.journal.launcher.service;

public class GenericProcess extends AbstractProcess {
	@Override
	public boolean win32() {
		return false;
	}
}
