/*
 * Boots the web application when the servlet container initialises this servlet. It registers
 * itself with the context cache and loads web properties from the resource named by the "config"
 * init parameter. It then reads and re-saves the application properties and starts
 * SystemInitialiser, whose initialised state the request servlet checks before opening database
 * sessions. destroy undoes the start-up.
 */
package com.fenmeto.everymail.journal.web;

import com.fenmeto.everymail.journal.config.ApplicationProperties;
import com.fenmeto.everymail.journal.config.ServiceSettings;
import com.fenmeto.everymail.journal.web.cache.ContextCache;
import com.fenmeto.everymail.journal.web.config.WebProperties;
import com.fenmeto.everymail.journal.web.init.SystemInitialiser;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.Logger;

public class SetupServlet extends HttpServlet {

    private final Logger        logger           = Logger.getLogger(SetupServlet.class);

    private static final long serialVersionUID = 6033174179126797268L;

    public void init() throws ServletException {
        super.init();

        // Initialise the context cache
        ContextCache.getInstance().setContext(this);

        logger.info("Launching with Sun Java version [" + System.getProperty("java.version") + "]");
        logger.info("Loading web.properties...");

        String path = getInitParameter("config");
        try {

            // Load the web properties
            WebProperties.getInstance().init(getServletContext().getResourceAsStream(path));

            logger.info("Updating application.properties...");

            // Load the application properties so they are set
            ServiceSettings serviceSettings = ApplicationProperties.getInstance().getSettings();

            // Save the application properties back
            ApplicationProperties.getInstance().save(serviceSettings);

            // Initialise the system
            SystemInitialiser.getInstance().initialise(this);
        }
        catch (Exception e) {
            // Wrapping every failure in ServletException makes the container treat this servlet's
            // init as failed, so a bad configuration stops start-up here.
            throw new ServletException(e);
        }
    }

    @Override
    public void destroy() {
        // System teardown runs before the base servlet's own destroy.
        SystemInitialiser.getInstance().destroy();
        super.destroy();
    }

}
