/*
 * Command-line entry point that starts the service with a Windows tray icon by passing its
 * arguments to a Win32Process.
 */
package com.fenmeto.everymail.journal.bootstrap;

import com.fenmeto.everymail.journal.launcher.service.Win32Process;

public class Win32Start {
  public static void main(String[] args) throws Exception {
    Win32Process service = new Win32Process();
    service.start(args);
  }
}
