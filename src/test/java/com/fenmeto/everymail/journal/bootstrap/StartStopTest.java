package com.fenmeto.everymail.journal.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenmeto.everymail.journal.remote.IController;
import com.fenmeto.everymail.journal.service.ProcessController;
import com.fenmeto.everymail.journal.web.WebAppProcess;

import java.rmi.Naming;

import org.junit.Test;

/**
 * Starts the program in its own process as GenericStart does, creates the database and starts a
 * synchronizer; restarts it through the RMI controller, after which it answers with its services
 * running again; then stops it the way Stop does, after which the process ends within seconds.
 */
public class StartStopTest {

	@Test
	public void startRestartAndStop() throws Exception {
		WebAppProcess app = new WebAppProcess();
		long stopped;
		try {
			app.createDatabaseAndLogIn("admin");
			assertEquals("ACK", WebAppProcess.ajaxText(app.secure("/mail.synchronizer.start.ajax")));

			((IController) Naming.lookup("//localhost:" + app.remotePort + "/" + ProcessController.class.getName())).restart();
			app.awaitInitialised();
			app.post("login.syn", "username", "admin", "password", "admin");
			assertEquals("IDLE", WebAppProcess.ajaxText(app.secure("/mail.synchronizer.status.ajax")));
			String services = app.secure("/service.status");
			for (long end = System.currentTimeMillis() + 10000; !services.contains("<td>System messages</td><td>RUNNING</td>")
					&& System.currentTimeMillis() < end; services = app.secure("/service.status")) {
				Thread.sleep(200);
			}
			assertTrue(services, services.contains("<td>System messages</td><td>RUNNING</td>"));
		} finally {
			stopped = System.currentTimeMillis();
			app.stop();
		}
		assertTrue("the process ended more than 10 s after Stop", System.currentTimeMillis() - stopped < 10000);
	}
}
