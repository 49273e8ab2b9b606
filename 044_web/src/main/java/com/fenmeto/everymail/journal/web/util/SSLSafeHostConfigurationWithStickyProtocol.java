/*
 * Sets up HTTP host configurations whose connection protocol is built from a socket factory class
 * registered per scheme, keeping the current protocol when no factory applies. The three-argument
 * setHost sends every host through getNewProtocol, which fills in a default port, asks the private
 * getProtocol for a factory-backed Protocol and otherwise falls back to the sticky choice.
 * Factories must be registered through addFactory before setHost is called, or that host gets the
 * fallback protocol. Clones share the factory map with the instance they were copied from.
 */
package com.fenmeto.everymail.journal.web.util;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpHost;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.apache.log4j.Logger;

/**
 * The <code>SSLSafeHostConfigurationWithStickyProtocol</code> class creates
 * protocols from the socket factories registered per scheme, falling back to
 * the sticky protocol behaviour when none is registered.
 */
public class SSLSafeHostConfigurationWithStickyProtocol extends HostConfiguration {

    private static Logger logger = Logger.getLogger(SSLSafeHostConfigurationWithStickyProtocol.class);

    /**
     * Scheme to factory class, looked up by exact, case-sensitive key; stays null until the first
     * addFactory call.
     */
    private Map<String, Class<? extends ProtocolSocketFactory>> factories;

    public SSLSafeHostConfigurationWithStickyProtocol() {
        super();
    }

    public SSLSafeHostConfigurationWithStickyProtocol(HostConfiguration httpHostConfiguration) {
        super(httpHostConfiguration);
    }

    /**
     * Every host set from a URI comes here, so its protocol is made by getNewProtocol.
     */
    @Override
    public synchronized void setHost(String host, int port, String scheme) {
        setHost(new HttpHost(host, port, getNewProtocol(host, port, scheme)));
    }

    protected Protocol getNewProtocol(String host, int port, String scheme) {

        Protocol p = null;

        try {
            // Port -1 means none was given, so a default is chosen: scheme "HTTPS" gives 443 and
            // "http" gives 80; any other scheme is logged and the port stays -1.
            if (port == -1) {
                if (scheme.equalsIgnoreCase("https"))
                    port = 443;
                else if (scheme.equalsIgnoreCase("http"))
                    port = 80;
                else
                    logger.error(new StringBuilder().append("Cannot determine port, due to undefined scheme [").append(scheme).append("]").toString());
            }
            // Any exception from the lookup or from creating the factory is logged below and
            // treated as no protocol, so the fallback still runs.
            p = this.getProtocol(scheme, port);
        } catch (Exception e) {
            logger.error("Error creating protocol from factory", e);
        }

        // Sticky: the current protocol is kept while the scheme stays the same.
        if (p == null)
            p = getProtocol() != null && getProtocol().getScheme().equalsIgnoreCase(scheme) ? getProtocol() : Protocol.getProtocol(scheme);

        return p;
    }

    @Override
    public Object clone() {
        SSLSafeHostConfigurationWithStickyProtocol clone = new SSLSafeHostConfigurationWithStickyProtocol(this);
        // The map reference itself is shared, so once it exists, factories added through either
        // object are seen by both.
        clone.factories = this.factories;
        return clone;
    }

    public synchronized void addFactory(String scheme, Class<? extends ProtocolSocketFactory> factory) {
        if (factories == null)
            factories = new HashMap<String, Class<? extends ProtocolSocketFactory>>();

        factories.put(scheme, factory);
    }

    /**
     * Creates a new factory instance on each call, through its no-argument constructor; the port
     * becomes the Protocol's default port.
     */
    private Protocol getProtocol(String scheme, int port) throws InstantiationException, IllegalAccessException {
        Protocol protocol = null;
        if (factories != null) {
            Class<? extends ProtocolSocketFactory> factory = factories.get(scheme);
            if (factory != null)
                protocol = new Protocol(scheme, factory.newInstance(), port);
        }
        return protocol;
    }

}
