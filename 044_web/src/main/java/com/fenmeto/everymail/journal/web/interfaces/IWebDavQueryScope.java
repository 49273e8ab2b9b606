package com.fenmeto.everymail.journal.web.interfaces;

/**
 * What a WebDAV query runs over: a SCOPE(...) expression when scoped, else a plain resource URL.
 */
public interface IWebDavQueryScope
{
    public String getScope();
    public boolean isScoped();
}
