/*
 * Describes the FROM target of a SEARCH query: a location plus a flag that
 * ExchangeWebDavSearchQuery reads to choose between SCOPE('...') and a plain quoted name.
 */
package com.fenmeto.everymail.journal.web.adapter.exchange.webdav;

import com.fenmeto.everymail.journal.web.interfaces.IWebDavQueryScope;

public class ExchangeWebDavScope implements IWebDavQueryScope {

    private String scope;
    private boolean scoped = true;
    
    public String getScope() {
        return scope;
    }
    public void setScope(String scope) {
        this.scope = scope;
    }
    /**
     * Shorthand that keeps the default of scoped = true.
     */
    public static ExchangeWebDavScope Scope(String scope) 
    {
        return Scope(scope,true);
    }
    public static ExchangeWebDavScope Scope(String scope,boolean scoped) 
    {
        ExchangeWebDavScope o = new ExchangeWebDavScope();
        o.setScope(scope);
        o.setScoped(scoped);
        return o;
    }
    public boolean isScoped() {
        return scoped;
    }
    public void setScoped(boolean scoped) {
        this.scoped = scoped;
    }
}
