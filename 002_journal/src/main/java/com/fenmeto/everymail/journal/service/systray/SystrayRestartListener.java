/*
 * Menu listener that restarts the service through its RMI controller, looked up on localhost at
 * the tray's RMI port under the controller's class name. The tray is disabled and shows a
 * restarting tooltip during the call. Any failure in the lookup or the restart goes to
 * ErrorHandler. Because every Exception is caught, the tray is re-enabled with its ready tooltip
 * after both success and failure.
 */
package com.fenmeto.everymail.journal.service.systray;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.remote.IController;
import com.fenmeto.everymail.journal.service.ProcessController;

import java.rmi.Naming;

import snoozesoft.systray4j.SysTrayMenuEvent;
import snoozesoft.systray4j.SysTrayMenuListener;

public class SystrayRestartListener implements SysTrayMenuListener {
  private JournalServerSystray tray;

  public SystrayRestartListener(JournalServerSystray tray) {
    this.tray = tray;
  }

  public synchronized void menuItemSelected(SysTrayMenuEvent e) {
    tray.disable();

    tray.setToolTip("Restarting...");

    try {
      IController controller = (IController) Naming.lookup("//localhost:"
          + tray.getRmiPort() + "/" + ProcessController.class.getName());
      controller.restart();
    } catch (Exception ex) {
      ErrorHandler.handleError(ex,
          "Failed to execute restart from tray icon");
    }

    tray.enable();

    tray.setToolTip(tray.readyLabel);
  }

  public void iconLeftClicked(SysTrayMenuEvent e) {
    // Do nothing.
  }

  public void iconLeftDoubleClicked(SysTrayMenuEvent e) {
    // Do nothing.
  }
}
