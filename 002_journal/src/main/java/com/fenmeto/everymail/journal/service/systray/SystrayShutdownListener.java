/*
 * Menu listener for Shutdown: it looks up the service's RMI controller on localhost at the tray's
 * RMI port, under the controller's class name, and calls stop. Any failure in the lookup or the
 * remote call goes to ErrorHandler and is not thrown. Icon clicks are ignored.
 */
package com.fenmeto.everymail.journal.service.systray;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.remote.IController;
import com.fenmeto.everymail.journal.service.ProcessController;

import java.rmi.Naming;

import snoozesoft.systray4j.SysTrayMenuEvent;
import snoozesoft.systray4j.SysTrayMenuListener;

public class SystrayShutdownListener implements SysTrayMenuListener {
  private JournalServerSystray tray;

  public SystrayShutdownListener(JournalServerSystray tray) {
    this.tray = tray;
  }

  public synchronized void menuItemSelected(SysTrayMenuEvent e) {
    try {
      // The port comes from setRmiPort, which the process calls after Jetty starts; until then it
      // is 0.
      IController controller = (IController) Naming.lookup("//localhost:"
          + tray.getRmiPort() + "/" + ProcessController.class.getName());
      controller.stop();
    } catch (Exception ex) {
      ErrorHandler.handleError(ex, "Failed to execute stop from tray icon");
    }
  }

  public void iconLeftClicked(SysTrayMenuEvent e) {
    // Do nothing.
  }

  public void iconLeftDoubleClicked(SysTrayMenuEvent e) {
    // Do nothing.
  }
}
