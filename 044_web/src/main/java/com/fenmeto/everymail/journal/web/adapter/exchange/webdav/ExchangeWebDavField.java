/*
 * Holds one namespaced WebDAV property name with an optional value, used as a requested field and
 * as the base of constraints. Namespaces are normalised when set, so a property name can later be
 * joined to them. Static factories build fields with or without a name and value.
 */
package com.fenmeto.everymail.journal.web.adapter.exchange.webdav;

import com.fenmeto.everymail.journal.web.interfaces.IWebDavQueryField;

import org.apache.log4j.Logger;

/**
 * Class used to represent a generic field for an Exchange WebDav query.
 */
public class ExchangeWebDavField implements IWebDavQueryField {

    Logger          logger    = Logger.getLogger(ExchangeWebDavField.class);

    private String  name;
    private String  namespace;
    private String  value;

    @Override
    public String getNamespace() {
        return namespace;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNamespace(String namespace) {
        // Null is stored as is. Otherwise the namespace is trimmed and, unless it ends with ':' or
        // '/', a colon is appended and a warning is logged, so ' abc ' becomes 'abc:' while 'abc/'
        // stays unchanged.
        if (namespace != null) {
            namespace = namespace.trim();
            if (!namespace.endsWith(":") && !namespace.endsWith("/")) {
                namespace = namespace + ":";
                logger.warn("Namespaces must end with a colon (eg 'abc:'), or a forward slash (eg 'abc/'). A colon has been automatically added.");
            }
        }
        this.namespace = namespace;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public static final ExchangeWebDavField Field(String namespace) {
        ExchangeWebDavField field = new ExchangeWebDavField();
        field.setNamespace(namespace);
        // The name is set to the empty string rather than left null, so getName does not return
        // null for fields built by this factory.
        field.setName("");

        return field;
    }

    public static final ExchangeWebDavField Field(String namespace, String name) {
        ExchangeWebDavField field = new ExchangeWebDavField();
        field.setNamespace(namespace);
        field.setName(name);

        return field;
    }

    public static final ExchangeWebDavField Field(String namespace,
            String name, String value) {

        ExchangeWebDavField field = new ExchangeWebDavField();
        field.setNamespace(namespace);
        field.setName(name);
        field.setValue(value);

        return field;
    }

}
