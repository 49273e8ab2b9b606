package com.fenmeto.everymail.journal.web.interfaces;

import java.util.Map;

/**
 * One resource of a WebDAV answer, its properties keyed by their local name.
 */
public interface IWebDavQueryRow
{
    public Map<String, IWebDavQueryField> getFieldMap();
}
