/*
 * Starts a server on all interfaces at port 8080, restarts it after five seconds, stops it thirty
 * seconds later, then starts it again on port 8090.
 */
package com.fenmeto.web.jetty.test;

import com.fenmeto.web.jetty.EmbeddedJetty;
import com.fenmeto.web.jetty.error.EmbeddedJettyException;

public class StartJetty {
	
	/**
	 * Test of the EmbeddedJetty class.
	 * 
	 * @param args
	 * @throws EmbeddedJettyException
	 * @throws InterruptedException
	 */
	public static void main(String[] args) throws EmbeddedJettyException, InterruptedException {
		EmbeddedJetty jetty = new EmbeddedJetty();
		jetty.setPort(8080);
		jetty.setHost("0.0.0.0");
		jetty.start();
		
		Thread.sleep(5000);
		
		jetty.restart();
		
		Thread.sleep(30000);
		
		jetty.stop();
		
		// The new port takes effect because start builds a new server from the current settings.
		jetty.setPort(8090);
		jetty.start();
	}
}
