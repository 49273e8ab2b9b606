/*
 * Runs an embedded Jetty server whose setup comes from two XML files: one must configure a Server,
 * and the other a WebAppContext that becomes its handler. Each start builds a fresh server from
 * the current settings, replaces its connectors with one select-channel connector for the host,
 * port and idle time, and then starts it. The running instance is kept in one field guarded by the
 * object lock. Setters therefore only take effect on the next start, and start refuses to run
 * while an instance is held.
 */
package com.fenmeto.web.jetty;

import com.fenmeto.web.jetty.error.EmbeddedJettyException;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.xml.XmlConfiguration;
import org.xml.sax.SAXException;

public final class EmbeddedJetty {

    /**
     * Null means the local host address is looked up on the first start and then stored here for
     * later starts.
     */
    private String _host;
    private int _port = 8080;
    /**
     * Milliseconds, handed to the connector as its max idle time.
     */
    private int _maxIdleTime = 300000; // 5 minutes
    /**
     * Both paths are opened through java.io.File, so relative paths resolve against the process
     * working directory.
     */
    private String _jettyConfigPath = "conf/jetty.xml";
    private String _contextConfigPath = "conf/context.xml";
    /**
     * Non-null only while a started server is held: start sets it after success, and stop clears
     * it.
     */
    private Server _server = null;

    public String getHost() {
        return _host;
    }

    public int getPort() {
        return _port;
    }

    public int getMaxIdleTime() {
        return _maxIdleTime;
    }

    public String getJettyConfigPath() {
        return _jettyConfigPath;
    }

    public String getContextConfigPath() {
        return _contextConfigPath;
    }

    public void setHost(String host) {
        this._host = host;
    }

    public void setPort(int port) {
        this._port = port;
    }

    public void setMaxIdleTime(int maxIdleTime) {
        this._maxIdleTime = maxIdleTime;
    }

    public void setJettyConfigPath(String jettyConfigPath) {
        this._jettyConfigPath = jettyConfigPath;
    }

    public void setContextConfigPath(String contextConfigPath) {
        this._contextConfigPath = contextConfigPath;
    }

    /**
     * If start fails, the half-started server is stopped and destroyed, and _server stays null so
     * start can be called again.
     */
    public synchronized void start() throws EmbeddedJettyException {
        if (_server != null) {
            throw new IllegalStateException("Active server instance is still running");
        }

        Server server = initServer();
        
        try {
            server.start();
            _server = server;
        } catch (Exception ex) {
            try {
                server.stop();
            } catch (Exception ignored) {
                // The start error below is the one reported.
            } finally {
                server.destroy();
            }
            throw new EmbeddedJettyException(ex);
        }
    }

    public synchronized void stop() throws EmbeddedJettyException {
        if (_server == null) {
            return;
        }
        try {
            _server.stop();
        } catch (Exception ex) {
            throw new EmbeddedJettyException("Cannot stop embedded server", ex);
        } finally {
            _server.destroy();
            _server = null;
        }
    }

    /**
     * Does nothing when no server is held. The five-second pause sits between stop and a fresh
     * start that rereads all settings; if the thread is interrupted, the flag is restored and
     * start runs at once.
     */
    public void restart() throws EmbeddedJettyException {
        boolean isRunning;
        
        synchronized (this) {
            isRunning = _server != null;
        }
        
        if (isRunning) {
            stop();
            try {
                Thread.sleep(5000);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
            start();
        }
    }

    private Server initServer() throws EmbeddedJettyException {
        // The server must be configured before the handler and connector are attached, since those
        // calls replace what the XML set.
        Server retVal = initJettyServer();
        
        retVal.setHandler(initContext());
        // Drops any connectors the jetty XML declares, so only the connector built below listens.
        retVal.setConnectors(null);
        retVal.addConnector(initConnector());

        return retVal;
    }

    private Server initJettyServer() throws EmbeddedJettyException {
        XmlConfiguration configuration;
        try {
            configuration = new XmlConfiguration(new File(_jettyConfigPath).toURI().toURL());
        } catch (IOException ex) {
            throw new EmbeddedJettyException(
                    String.format("Invalid jetty configuration path (%s)", _jettyConfigPath),
                    ex);
        } catch (SAXException ex) {
            throw new EmbeddedJettyException(
                    String.format("Invalid XML at jetty configuration path (%s)", _jettyConfigPath),
                    ex);
        }

        try {
            Object retVal = configuration.configure();

            // This exception is caught by the catch below and becomes the cause of the generic
            // configuration error.
            if (!(retVal instanceof Server)) {
                throw new EmbeddedJettyException(String.format("Invalid jetty Server element configuration at path (%s)",
                        _jettyConfigPath));
            }
            
            return (Server) retVal;
            
        } catch (Exception ex) {
            throw new EmbeddedJettyException(
                    String.format("Invalid jetty configuration at path (%s)", _jettyConfigPath),
                    ex);
        }
    }

    /**
     * Same steps and error mapping as initJettyServer, but the configured object must be a
     * WebAppContext.
     */
    private WebAppContext initContext() throws EmbeddedJettyException {
        XmlConfiguration configuration;
        try {
            configuration = new XmlConfiguration(new File(_contextConfigPath).toURI().toURL());
        } catch (IOException ex) {
            throw new EmbeddedJettyException(
                    String.format("Invalid context configuration path (%s)", _contextConfigPath),
                    ex);
        } catch (SAXException ex) {
            throw new EmbeddedJettyException(
                    String.format("Invalid XML at context configuration path (%s)", _contextConfigPath),
                    ex);
        }

        try {
            Object retVal = configuration.configure();

            if (!(retVal instanceof WebAppContext)) {
                throw new EmbeddedJettyException(
                        String.format("Invalid context element configuration at path (%s)", _contextConfigPath));
            }
            
            return (WebAppContext) retVal;
            
        } catch (Exception ex) {
            throw new EmbeddedJettyException(
                    String.format("Invalid context configuration at path (%s)", _contextConfigPath),
                    ex);
        }
    }

    private SelectChannelConnector initConnector() throws EmbeddedJettyException {
        // The resolved address is written back into _host, so a restart binds to the same address
        // without looking it up again.
        if (_host == null) {
            try {
                _host = InetAddress.getLocalHost().getHostAddress();
            } catch (UnknownHostException ex) {
                throw new EmbeddedJettyException("Cannot get local host IP address", ex);
            }
        }

        SelectChannelConnector retVal = new SelectChannelConnector();
        retVal.setHost(_host);
        retVal.setPort(_port);
        retVal.setMaxIdleTime(_maxIdleTime);
        // Two acceptor threads accept new connections; connection statistics are not collected.
        retVal.setAcceptors(2);

        retVal.setStatsOn(false);
        // Once open connections pass 20000, idle connections are closed after 5000 ms instead of
        // after _maxIdleTime.
        retVal.setLowResourcesMaxIdleTime(5000);
        retVal.setLowResourcesConnections(20000);

        return retVal;
    }
}
