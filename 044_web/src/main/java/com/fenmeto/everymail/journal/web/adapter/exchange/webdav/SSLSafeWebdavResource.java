/*
 * Extends the Apache WebDAV client's WebdavResource so that requests from one resource run through
 * a single HttpClient adjusted by HTTPService for the target URL. Each constructor only forwards
 * its arguments to the matching WebdavResource constructor. The one change in behaviour is
 * getSessionInstance, which builds the client once through the parent, passes it to
 * HTTPService.getClientForUrl, keeps the returned client and hands it back on every later call.
 * close lets the parent close first and then shuts down a held multithreaded connection manager.
 */
package com.fenmeto.everymail.journal.web.adapter.exchange.webdav;

import com.fenmeto.everymail.journal.web.model.HTTPService;

import java.io.IOException;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.webdav.lib.WebdavResource;

public class SSLSafeWebdavResource extends WebdavResource {

    /**
     * Only read by close, which shuts it down when it is a MultiThreadedHttpConnectionManager;
     * while it is null close does nothing extra.
     */
    HttpConnectionManager manager = null;
    /**
     * The client configured on the first getSessionInstance call; once set it is returned for
     * every URL and reset value.
     */
    HttpClient localclient = null;
    
    /**
     * Like every constructor here, forwards unchanged to the WebdavResource constructor with the
     * same arguments and adds no state.
     */
    public SSLSafeWebdavResource() {
    }

    public SSLSafeWebdavResource(HttpClient client) {
        super(client);
    }

    public SSLSafeWebdavResource(HttpURL httpURL, boolean followRedirects) throws HttpException, IOException {
        super(httpURL, followRedirects);
    }

    public SSLSafeWebdavResource(HttpURL httpURL, Credentials credentials, int action, int depth) throws HttpException, IOException {
        super(httpURL, credentials, action, depth);
    }

    public SSLSafeWebdavResource(HttpURL httpURL, int depth, boolean followRedirects) throws HttpException, IOException {
        super(httpURL, depth, followRedirects);
    }

    public SSLSafeWebdavResource(HttpURL httpURL, int action, int depth, boolean followRedirects) throws HttpException, IOException {
        super(httpURL, action, depth, followRedirects);
    }

    public SSLSafeWebdavResource(HttpURL httpURL, int action, int depth) throws HttpException, IOException {
        super(httpURL, action, depth);
    }

    public SSLSafeWebdavResource(HttpURL httpURL, int depth) throws HttpException, IOException {
        super(httpURL, depth);
    }

    public SSLSafeWebdavResource(HttpURL httpURL, String additionalPath, boolean followRedirects) throws HttpException, IOException {
        super(httpURL, additionalPath, followRedirects);
    }

    public SSLSafeWebdavResource(HttpURL httpURL, String proxyHost, int proxyPort, boolean followRedirects) throws HttpException, IOException {
        super(httpURL, proxyHost, proxyPort, followRedirects);
    }

    public SSLSafeWebdavResource(HttpURL httpURL, String proxyHost, int proxyPort, Credentials proxyCredentials, boolean followRedirects) throws HttpException, IOException {
        super(httpURL, proxyHost, proxyPort, proxyCredentials, followRedirects);
    }

    public SSLSafeWebdavResource(HttpURL httpURL, String proxyHost, int proxyPort, Credentials proxyCredentials) throws HttpException, IOException {
        super(httpURL, proxyHost, proxyPort, proxyCredentials);
    }

    public SSLSafeWebdavResource(HttpURL httpURL, String proxyHost, int proxyPort) throws HttpException, IOException {
        super(httpURL, proxyHost, proxyPort);
    }

    public SSLSafeWebdavResource(HttpURL httpURL, String additionalPath) throws HttpException, IOException {
        super(httpURL, additionalPath);
    }

    public SSLSafeWebdavResource(HttpURL httpURL) throws HttpException, IOException {
        super(httpURL);
    }

    public SSLSafeWebdavResource(String escapedHttpURL, boolean followRedirects) throws HttpException, IOException {
        super(escapedHttpURL, followRedirects);
    }

    public SSLSafeWebdavResource(String escapedHttpURL, Credentials credentials, boolean followRedirects) throws HttpException, IOException {
        super(escapedHttpURL, credentials, followRedirects);
    }

    public SSLSafeWebdavResource(String escapedHttpURL, Credentials credentials) throws HttpException, IOException {
        super(escapedHttpURL, credentials);
    }

    public SSLSafeWebdavResource(String escapedHttpURL, String proxyHost, int proxyPort, Credentials proxyCredentials) throws HttpException, IOException {
        super(escapedHttpURL, proxyHost, proxyPort, proxyCredentials);
    }

    public SSLSafeWebdavResource(String escapedHttpURL, String proxyHost, int proxyPort) throws HttpException, IOException {
        super(escapedHttpURL, proxyHost, proxyPort);
    }

    public SSLSafeWebdavResource(String escapedHttpURL) throws HttpException, IOException {
        super(escapedHttpURL);
    }
    
    // Creates the client once, lets HTTPService configure it for the URL, and reuses it afterwards.
    public synchronized HttpClient getSessionInstance(HttpURL httpURL, boolean reset) throws IOException {

        // Only the first call reaches the parent; later calls ignore both httpURL and reset, so
        // asking for a different host still returns the client set up for the first URL. The
        // method is synchronized so two threads racing on the first call cannot each build and
        // configure a client.
        if(localclient==null) {
            // The parent builds or reuses its client for this URL and reset flag.
            localclient = super.getSessionInstance(httpURL, reset);
            // Whatever HTTPService returns replaces the parent's client, so its result, not the
            // parent's original, serves all later requests.
            localclient = HTTPService.getClientForUrl(httpURL,localclient);        
        }
        return localclient;
    }
    
    public void close() throws IOException {
        // The parent closes first, so its own handling is finished before the manager is shut
        // down.
        super.close();
        if(this.manager!=null) {
            // shutdown belongs to MultiThreadedHttpConnectionManager, hence the type check; other
            // manager types are left as they are.
            if(this.manager instanceof MultiThreadedHttpConnectionManager) {
                ((MultiThreadedHttpConnectionManager)manager).shutdown();            
            }
        }
    }
}
