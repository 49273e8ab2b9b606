package com.fenmeto.everymail.journal.web;

import com.fenmeto.everymail.journal.bootstrap.GenericStart;
import com.fenmeto.everymail.journal.config.ApplicationProperties;

/**
 * Test-only main of the program's process that {@link WebAppProcess} starts: sets the two ports,
 * then starts the program as GenericStart does ({@link SecureActionServlet} is mapped by the
 * context file WebAppProcess writes). Arguments: service port, remote port.
 */
public class TestLauncher {

	public static void main(String[] args) throws Exception {
		ApplicationProperties properties = ApplicationProperties.getInstance();
		properties.setProperty("service.port", args[0]);
		properties.setProperty("remote.port", args[1]);
		properties.save();

		GenericStart.main(new String[0]);
	}
}
