/*
 * Command-line entry point that starts the service with no tray icon by passing its arguments to a
 * GenericProcess.
 */
package com.fenmeto.everymail.journal.bootstrap;

import com.fenmeto.everymail.journal.launcher.service.GenericProcess;

public class GenericStart {
  public static void main(String[] args) throws Exception {
    GenericProcess service = new GenericProcess();
    service.start(args);
  }
}
