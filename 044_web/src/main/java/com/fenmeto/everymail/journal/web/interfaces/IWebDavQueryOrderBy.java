package com.fenmeto.everymail.journal.web.interfaces;

/**
 * A sort key of a WebDAV search.
 */
public interface IWebDavQueryOrderBy
{
    /**
     * The name is written into the query as the sort direction.
     */
    public static enum Order
    {
        ASC, DESC
    };

    public String getNamespace();
    public String getName();
    public Order getOrder();
}
