/*
 * Tray icon listener that opens the tray's URL in a browser on a left double-click and ignores all
 * other events. An IOException from opening the browser goes to ErrorHandler and is not rethrown.
 */
package com.fenmeto.everymail.journal.service.systray;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.util.Utils;

import java.io.IOException;

import snoozesoft.systray4j.SysTrayMenuEvent;
import snoozesoft.systray4j.SysTrayMenuListener;

public class SystrayDoubleClickListener implements SysTrayMenuListener {
  private JournalServerSystray tray;

  public SystrayDoubleClickListener(JournalServerSystray tray) {
    this.tray = tray;
  }

  public void menuItemSelected(SysTrayMenuEvent e) {
    // Do nothing.
  }

  public void iconLeftClicked(SysTrayMenuEvent e) {
    // Do nothing.
  }

  public synchronized void iconLeftDoubleClicked(SysTrayMenuEvent e) {
    try {
      Utils.showWin32Browser(tray.getUrl());
    } catch (IOException ex) {
      ErrorHandler.handleError(ex, "Failed to create tray icon");
    }
  }
}
