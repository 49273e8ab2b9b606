package com.fenmeto.everymail.journal.web;

import com.fenmeto.everymail.journal.bootstrap.GenericStart;
import com.fenmeto.everymail.journal.config.ApplicationProperties;
import com.fenmeto.everymail.journal.web.cache.ContextCache;

import javax.servlet.ServletContext;

import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Test-only main of the program's process that {@link WebAppProcess} starts: sets the two ports,
 * starts the program as GenericStart does, then maps {@link SecureActionServlet} into the running
 * web application. Arguments: service port, remote port.
 */
public class TestLauncher {

	public static void main(String[] args) throws Exception {
		ApplicationProperties properties = ApplicationProperties.getInstance();
		properties.setProperty("service.port", args[0]);
		properties.setProperty("remote.port", args[1]);
		properties.save();

		GenericStart.main(new String[0]);

		while (ContextCache.getInstance().getContext() == null) {
			Thread.sleep(100);
		}
		ServletContext context = ContextCache.getInstance().getContext().getServletContext();
		ServletContextHandler handler = (ServletContextHandler) ((ContextHandler.Context) context).getContextHandler();
		handler.getServletHandler().addServletWithMapping(new ServletHolder(new SecureActionServlet()), SecureActionServlet.PATH);
	}
}
