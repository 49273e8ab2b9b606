/*
 * Command-line tool that stops a running service by looking up its RMI controller on localhost and
 * calling stop on it.
 */
package com.fenmeto.everymail.journal.bootstrap;

import com.fenmeto.everymail.journal.remote.IController;
import com.fenmeto.everymail.journal.service.ProcessController;

import java.rmi.Naming;

public class Stop {
  public static void main(String[] args) throws Exception {
    String port = "50010";

    // If a first argument is given, it replaces the default port 50010; it has to match the remote
    // port the service bound its registry to.
    if (args.length > 0) {
      port = args[0];
    }

    IController controller = (IController) Naming.lookup("//localhost:" + port
        + "/" + ProcessController.class.getName());

    controller.stop();
  }
}
