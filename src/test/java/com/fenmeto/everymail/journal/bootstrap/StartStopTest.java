package com.fenmeto.everymail.journal.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenmeto.everymail.journal.config.ApplicationProperties;
import com.fenmeto.everymail.journal.web.WebAppProcess;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;

import org.junit.Test;

/**
 * Starts the program as GenericStart does, on free ports, fetches the root URL, then stops it
 * through the RMI controller the way Stop does.
 */
public class StartStopTest {

	@Test
	public void startServeAndStop() throws Exception {
		ApplicationProperties properties = ApplicationProperties.getInstance();
		int servicePort = WebAppProcess.freePort();
		int remotePort = WebAppProcess.freePort();
		properties.setProperty("service.port", String.valueOf(servicePort));
		properties.setProperty("remote.port", String.valueOf(remotePort));
		properties.save();

		GenericStart.main(new String[0]);
		String host = InetAddress.getLocalHost().getHostAddress();
		HttpURLConnection root = (HttpURLConnection) new URL("http://" + host + ":" + servicePort + "/").openConnection();
		assertEquals(200, root.getResponseCode());

		Stop.main(new String[] { String.valueOf(remotePort) });
		try {
			new Socket(host, servicePort).close();
			fail("the web server still listens after stop");
		} catch (ConnectException expected) {
			assertTrue(expected.getMessage() != null);
		}
	}
}
