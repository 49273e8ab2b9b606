/*
 * Describes one sort key of a WebDAV query: a property namespace, a name and a direction.
 * Instances are built by the static OrderBy factory and read through the interface getters.
 */
package com.fenmeto.everymail.journal.web.adapter.exchange.webdav;

import com.fenmeto.everymail.journal.web.interfaces.IWebDavQueryOrderBy;

import org.apache.log4j.Logger;

/**
 * Class used to represent an Order By for a WebDAV query.
 */
public class ExchangeWebDavOrderBy implements IWebDavQueryOrderBy {
    
    Logger logger = Logger.getLogger(ExchangeWebDavOrderBy.class);
    
    private String name;
    private String namespace;
    private Order order;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getNamespace() {
        return namespace;
    }

    @Override
    public Order getOrder() {
        return order;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNamespace(String namespace) {
        // Unlike ExchangeWebDavField, the namespace is stored exactly as given; it is not trimmed
        // and no trailing colon is added.
        this.namespace = namespace;
    }
    
    public void setOrder(Order order) {
        this.order = order;
    }
    
    /** Static implementation for creating OrderBy fields */
    public static ExchangeWebDavOrderBy OrderBy(String namespace, String name,
            Order orderBy) {

        // Each call returns a new instance, so sort keys built here share no state with one
        // another.
        ExchangeWebDavOrderBy ob = new ExchangeWebDavOrderBy();
        ob.setNamespace(namespace);
        ob.setName(name);
        ob.setOrder(orderBy);

        return ob;
    }

}
