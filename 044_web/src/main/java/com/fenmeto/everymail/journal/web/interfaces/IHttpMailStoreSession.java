/*
 * Mail store session that carries an Apache Commons HttpClient and a cookie string, both settable
 * so a caller can replace the session's HTTP state.
 */
package com.fenmeto.everymail.journal.web.interfaces;

import org.apache.commons.httpclient.HttpClient;

public interface IHttpMailStoreSession extends IMailStoreSession
{
    public HttpClient getClient();
    public void setClient(HttpClient client);
    public String getCookie();
    public void setCookie(String cookie);    
}
