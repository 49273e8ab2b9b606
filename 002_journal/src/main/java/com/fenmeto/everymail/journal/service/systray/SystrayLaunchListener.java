/*
 * Listener for the Control Panel item: selecting it opens the tray's URL in a browser, and an
 * IOException from that goes to ErrorHandler. Icon clicks are ignored.
 */
package com.fenmeto.everymail.journal.service.systray;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.util.Utils;

import java.io.IOException;

import snoozesoft.systray4j.SysTrayMenuEvent;
import snoozesoft.systray4j.SysTrayMenuListener;

public class SystrayLaunchListener implements SysTrayMenuListener {
	private JournalServerSystray tray;

	public SystrayLaunchListener(JournalServerSystray tray) {
		this.tray = tray;
	}

	public synchronized void menuItemSelected(SysTrayMenuEvent e) {
			try {
				Utils.showWin32Browser(tray.getUrl());
			} catch (IOException ex) {
				ErrorHandler.handleError(ex, "Failed to display tray icon");
			}
	}

	public void iconLeftClicked(SysTrayMenuEvent e) {
		// Do nothing.
	}

	public void iconLeftDoubleClicked(SysTrayMenuEvent e) {
		// Do nothing.
	}
}
