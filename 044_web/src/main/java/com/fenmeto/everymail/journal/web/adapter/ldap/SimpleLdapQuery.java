/*
 * Holds the filter, search base and attribute list of an LDAP search in plain mutable fields, set
 * through the constructors or setters and read back through the ILdapQuery getters. Any field that
 * is never set stays null. The attributes array is stored and returned as the same reference, so
 * changes to it are seen on both sides.
 */
package com.fenmeto.everymail.journal.web.adapter.ldap;

import com.fenmeto.everymail.journal.web.interfaces.ILdapQuery;

public class SimpleLdapQuery implements ILdapQuery {

    private String filter;

    private String[] attributes;

    private String searchBase;

    /**
     * Sets only the filter, so the search base and attributes stay null.
     */
    public SimpleLdapQuery(String value) {
        filter = value;
    }

    public SimpleLdapQuery(String filter, String searchBase) {
        this.filter = filter;
        this.searchBase = searchBase;
    }

    public SimpleLdapQuery(String filter, String searchBase, String[] attributes) {
        this.filter = filter;
        this.searchBase = searchBase;
        this.attributes = attributes;
    }

    public SimpleLdapQuery() {
    }

    @Override
    public String getFilter() {
        return filter;
    }

    @Override
    public String[] getAttributes() {
        return attributes;
    }

    @Override
    public String getSearchBase() {
        return searchBase;
    }

    public void setAttributes(String[] attributes) {
        this.attributes = attributes;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setSearchBase(String searchBase) {
        this.searchBase = searchBase;
    }

}
