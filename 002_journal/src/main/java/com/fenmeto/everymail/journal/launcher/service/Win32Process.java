/*
 * Process variant that runs the service with a Windows tray icon and its poller.
 */
package com.fenmeto.everymail.journal.launcher.service;

public class Win32Process extends AbstractProcess {
	@Override
	public boolean win32() {
		return true;
	}
}
