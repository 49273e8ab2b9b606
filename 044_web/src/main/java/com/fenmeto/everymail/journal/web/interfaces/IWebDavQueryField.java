package com.fenmeto.everymail.journal.web.interfaces;

/**
 * A named property of a WebDAV query or of a result row. The namespace and name joined give the
 * property's full name, e.g. "DAV:" and "href".
 */
public interface IWebDavQueryField
{
    public String getNamespace();
    public String getName();
    public String getValue();
}
