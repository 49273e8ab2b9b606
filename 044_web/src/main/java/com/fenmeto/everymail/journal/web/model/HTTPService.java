/*
 * Builds Commons HttpClient instances aimed at a single host and turns failing HTTP status codes
 * into HTTPResponseException. The client builders choose a scheme, a default port (443 for https,
 * 80 otherwise) and a matching socket factory. They then install a new
 * SSLSafeHostConfigurationWithStickyProtocol on the given client, replacing its previous host
 * configuration. testUrl and testHostUrl send a GET through such a client and pass the status to
 * throwHTTPResponse. throwHTTPResponse asks HTTPResponseException.parseHTTPException for an error
 * and, when one comes back, fills it through fillError before throwing it. Nothing is kept between
 * calls; every method works only on the client and method handed to it.
 */
package com.fenmeto.everymail.journal.web.model;

import com.fenmeto.everymail.journal.config.ApplicationProperties;
import com.fenmeto.everymail.journal.config.ServiceSettings;
import com.fenmeto.everymail.journal.error.HTTPResponseException;
import com.fenmeto.everymail.journal.error.WebDavException;
import com.fenmeto.everymail.journal.web.adapter.exchange.ExchangeMailStoreAuthenticator;
import com.fenmeto.everymail.journal.web.interfaces.IExchangeMailStoreHost;
import com.fenmeto.everymail.journal.web.interfaces.IHttpHost;
import com.fenmeto.everymail.journal.web.interfaces.IHttpMailStoreSession;
import com.fenmeto.everymail.journal.web.util.SSLSafeHostConfigurationWithStickyProtocol;
import com.fenmeto.ews.httpclient3.EasySSLProtocolSocketFactory;

import java.io.IOException;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.HttpsURL;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.protocol.DefaultProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.apache.webdav.lib.WebdavState;

public class HTTPService extends ServiceBase
{
    /**
     * Throws only when parseHTTPException yields an error for this status, so a normal return
     * means the status was accepted.
     */
    public static void throwHTTPResponse(HttpMethod method,int response) throws HTTPResponseException
    {
        HTTPResponseException error=getHTTPResponse(method,response);
        if(error!=null)
            throw error;
    }

    /**
     * Same check as the two-argument form, with message passed on to parseHTTPException for the
     * error it builds.
     */
    public static void throwHTTPResponse(HttpMethod method,int response,String message) throws HTTPResponseException
    {
        HTTPResponseException error=getHTTPResponse(method,response,message);
        if(error!=null)
            throw error;
    }

    /**
     * Returns null when parseHTTPException returns null for the status; fillError does nothing
     * with a null error, so callers must test the result before throwing it.
     */
    public static HTTPResponseException getHTTPResponse(HttpMethod method,int response)
    {
        HTTPResponseException error=HTTPResponseException.parseHTTPException(response);
        fillError(method,error);
        return error;
    }

    /**
     * The new client gets its host configuration from the two-argument overload below.
     */
    public static HttpClient getClientForHttpHost(IHttpHost host)
    {
        HttpClient client=new HttpClient();
        return getClientForHttpHost(host,client);
    }

    /**
     * Any scheme other than "https" (case ignored) is replaced by "http", while an https scheme
     * keeps its original spelling. Port -1 means no explicit port and becomes the scheme default:
     * ("HTTPS", -1) gives protocol "HTTPS" on 443 with EasySSLProtocolSocketFactory, and ("ftp",
     * 21) gives "http" on 21 with the default factory.
     */
    public static Protocol getProtocol(String scheme,int port)
    {
        ProtocolSocketFactory factory=null;
        if(scheme.equalsIgnoreCase("https"))
        {
            if(port==-1) port=443;
            factory=new EasySSLProtocolSocketFactory();
        }
        else
        {
            scheme="http";
            if(port==-1) port=80;
            factory=new DefaultProtocolSocketFactory();
        }
        return new Protocol(scheme,factory,port);
    }

    /**
     * Overwrites the client's host configuration in place and returns the same client object, so a
     * shared client is re-targeted for every later request.
     */
    public static HttpClient getClientForHttpHost(IHttpHost host,HttpClient client)
    {
        int port=host.getPort();
        Protocol protocol=null;
        ProtocolSocketFactory factory=null;
        String scheme=null;
        SSLSafeHostConfigurationWithStickyProtocol config=new SSLSafeHostConfigurationWithStickyProtocol();
        // Factory classes for both schemes are registered, whichever scheme this host ends up
        // using.
        config.addFactory("http",DefaultProtocolSocketFactory.class);
        config.addFactory("https",EasySSLProtocolSocketFactory.class);

        // isSSL alone decides the scheme; a port of -1 from the host is replaced by 443 or 80.
        if(host.isSSL())
        {
            scheme="https";
            if(port==-1) port=443;
            factory=new EasySSLProtocolSocketFactory();
        }
        else
        {
            scheme="http";
            if(port==-1) port=80;
            factory=new DefaultProtocolSocketFactory();
        }
        protocol=new Protocol(scheme,factory,port);
        config.setHost(host.getHost(),port,protocol);
        client.setHostConfiguration(config);

        return client;
    }

    public static HttpClient getClientForUrl(String url,HttpClient client) throws URIException
    {
        // The whole URL, path and query included, is trimmed and lower-cased before parsing; a
        // leading "https" selects HttpsURL and anything else is parsed as plain HTTP.
        url=url.trim().toLowerCase();
        HttpURL hUrl=null;
        if(url.startsWith("https"))
        {
            hUrl=new HttpsURL(url);
        }
        else
        {
            hUrl=new HttpURL(url);
        }
        return getClientForUrl(hUrl,client);
    }

    public static boolean testUrl(HttpURL url) throws HTTPResponseException,HttpException,IOException
    {
        // Uses a fresh client each call, so no cookies or credentials carry over from earlier
        // requests.
        return testUrl(url,new HttpClient());
    }

    /**
     * Returns true only when throwHTTPResponse does not throw. A rejected status surfaces as
     * HTTPResponseException, and transport failures surface as HttpException or IOException. The
     * passed client's host configuration is replaced first.
     */
    public static boolean testUrl(HttpURL url,HttpClient client) throws HTTPResponseException,HttpException,IOException
    {
        HttpMethod getter=null;
        int response=-1;

        client=getClientForUrl(url,client);
        getter=new GetMethod(url.getEscapedURI());

        try
        {
            response=client.executeMethod(getter);
            throwHTTPResponse(getter,response);
            return true;
        }
        finally
        {
            // Releasing in finally returns the connection even when the status check throws.
            getter.releaseConnection();
        }
    }
    
    /**
     * Sends a GET to url with the session's client and returns the accepted status code.
     * Form-based hosts authenticate with the session cookie; other hosts use the authenticator's
     * credentials, sent preemptively. HttpException and IOException are rethrown wrapped in
     * WebDavException.
     */
    public static final int testHostUrl(IHttpMailStoreSession session,IExchangeMailStoreHost host,HttpURL url) throws WebDavException
    {
        HttpClient client=null;
        HttpMethod method=null;
        int response=-1;
        
        try
        {
            method=new GetMethod(url.getEscapedURI());
            client=session.getClient();
            HttpState clientState=client.getState();
            // A client without state gets a WebdavState, so the credentials set below have
            // somewhere to live.
            if(clientState==null) {
            	clientState=new WebdavState();
            	client.setState(clientState);
            }
            
            if(!host.isFormBasedAuth())
            {
                HttpClientParams params=client.getParams();
                // Credentials are scoped to the host's name and port. The cast requires the
                // session's authenticator to be an ExchangeMailStoreAuthenticator, otherwise a
                // ClassCastException follows.
                AuthScope authScope=new AuthScope(host.getHost(),host.getPort());
                HostConfiguration hostConfig=client.getHostConfiguration();
                // Only the host value changes; the configuration's existing port and protocol are
                // kept.
                hostConfig.setHost(url.getEscapedURI(),hostConfig.getPort(),hostConfig.getProtocol());
                // Preemptive mode sends the credentials with the first request instead of waiting
                // for a 401 challenge.
                params.setAuthenticationPreemptive(true);
                clientState.setCredentials(authScope,((ExchangeMailStoreAuthenticator)session.getAuthenticator()).getCredentials());
            }
            else
            {
                // For form-based hosts the session cookie stands in for credentials; no auth scope
                // is set.
                method.setRequestHeader("Cookie",session.getCookie());
            }
            
            method.setFollowRedirects(true);
            response=client.executeMethod(method);
            HTTPService.throwHTTPResponse(method,response);
            
            return response;
        }
        catch(HttpException e) {
        	throw new WebDavException(e);
        }
        catch(IOException e) {
        	throw new WebDavException(e);
        }
        finally
        {
            if(method!=null) {
        		method.releaseConnection();
            }
        }
    }
    
    /**
     * https is chosen when the URL object is an HttpsURL or its lower-cased escaped URI starts
     * with "https". Port defaults and configuration handling match the IHttpHost overload.
     */
    public static HttpClient getClientForUrl(HttpURL url,HttpClient client) throws URIException
    {
        int port=url.getPort();
        Protocol protocol=null;
        ProtocolSocketFactory factory=null;
        String scheme=null;
        String uri=url.getEscapedURI().toLowerCase().trim();
        SSLSafeHostConfigurationWithStickyProtocol config=new SSLSafeHostConfigurationWithStickyProtocol();
        config.addFactory("http",DefaultProtocolSocketFactory.class);
        config.addFactory("https",EasySSLProtocolSocketFactory.class);

        if((url instanceof HttpsURL)||uri.startsWith("https"))
        {
            scheme="https";
            if(port==-1) port=443;
            factory=new EasySSLProtocolSocketFactory();
        }
        else
        {
            scheme="http";
            if(port==-1) port=80;
            factory=new DefaultProtocolSocketFactory();
        }
        protocol=new Protocol(scheme,factory,port);
        config.setHost(url.getHost(),port,protocol);
        client.setHostConfiguration(config);

        return client;
    }
    
    public static HTTPResponseException getHTTPResponse(HttpMethod method,int response,String message)
    {
        HTTPResponseException error=HTTPResponseException.parseHTTPException(response,message);
        fillError(method,error);
        return error;
    }

    /**
     * The server message comes from the status line's reason phrase when there is one; otherwise
     * it is the whole response body, and failing that the text of the IOException from reading it.
     */
    private static void fillError(HttpMethod method,HTTPResponseException error)
    {
        if(error!=null)
        {
            if(method.getStatusLine()!=null&&method.getStatusLine().getReasonPhrase()!=null)
                error.setServerMessage(method.getStatusLine().getReasonPhrase());
            else
            {
                try
                {
                    error.setServerMessage(method.getResponseBodyAsString());
                }
                catch(IOException e)
                {
                    error.setServerMessage("Unable to determine server error: "+e.getMessage());
                }
            }

            // Settings are read on every call, so turning debug mode on takes effect without
            // rebuilding anything.
            ServiceSettings settings=ApplicationProperties.getInstance().getSettings();
            if(settings.isDebugMode())
            {
                // Debug mode also records method name with path, query string and each request
                // header as text; when there are no request headers, no headers are set on the
                // error.
                error.setMethod(method.getName()+" "+method.getPath());
                error.setQueryString(method.getQueryString());
                Header[] h=method.getRequestHeaders();
                if(h!=null&&h.length>0)
                {
                    String[] headers=new String[h.length];
                    for(int i=0;i<headers.length;i++)
                        headers[i]=h[i].toString();
                    error.setHeaders(headers);
                }
            }
        }
    }
}
