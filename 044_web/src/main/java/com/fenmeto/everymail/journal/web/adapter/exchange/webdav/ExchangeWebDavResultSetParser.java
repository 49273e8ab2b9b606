/*
 * Turns the multistatus reply of an executed PROPFIND or SEARCH request into an
 * ExchangeWebDavResultSet. parse asks the method for every response URL and makes one row per URL.
 * It then asks the same method for that URL's properties and turns each one into a field holding
 * its local name, namespace URI and string value. The two private helpers hide which of the two
 * method types is in hand, and any other type yields an empty result set.
 */
package com.fenmeto.everymail.journal.web.adapter.exchange.webdav;

import com.fenmeto.everymail.journal.error.WebDavException;

import java.util.Enumeration;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.webdav.lib.Property;
import org.apache.webdav.lib.methods.PropFindMethod;
import org.apache.webdav.lib.methods.SearchMethod;

public class ExchangeWebDavResultSetParser {

    public ExchangeWebDavResultSet parse(HttpMethod method) 
    throws WebDavException {
        ExchangeWebDavResultSet result = new ExchangeWebDavResultSet();
        ExchangeWebDavRow row = null;
        ExchangeWebDavField field = null;
        // Null here means an unsupported method type; the code below then returns the result with
        // no rows.
        Enumeration urls = this.getResponseUrls(method);
        Enumeration props = null;
        Property property = null;
        String url = null;
        if(urls!=null) {
            while(urls.hasMoreElements()) {
                url = (String) urls.nextElement();
                // Every URL gets a row even without properties; for example, two URLs where only
                // the first carries three properties give two rows, one with three fields and one
                // with none.
                row = new ExchangeWebDavRow();
                row.setUrl(url);
                props = this.getResponseProperties(method,url);
                if(props != null && props.hasMoreElements()) {
                    while(props.hasMoreElements()) {
                        property = (Property) props.nextElement();
                        field = new ExchangeWebDavField();
                        field.setName(property.getLocalName());
                        field.setNamespace(property.getNamespaceURI());
                        field.setValue(property.getPropertyAsString());    
                        row.addField(field);    
                    }                
                }
                result.addRow(row);
            }
            return result;
        }
        else return result;
    }
    
    private Enumeration getResponseUrls(HttpMethod method) {
        if(method instanceof PropFindMethod) {
            PropFindMethod pMethod = (PropFindMethod) method;
            return pMethod.getAllResponseURLs();
        }
        else if(method instanceof SearchMethod) { 
            SearchMethod pMethod = (SearchMethod) method;
            return pMethod.getAllResponseURLs();            
        }
        else return null;
    }
    
    /**
     * Called once per URL taken from getResponseUrls, on the same executed method, so both helpers
     * must see the same method type.
     */
    private Enumeration getResponseProperties(HttpMethod method,String url) {
        if(method instanceof PropFindMethod) {
            PropFindMethod pMethod = (PropFindMethod) method;
            return pMethod.getResponseProperties(url);
        }
        else if(method instanceof SearchMethod) {
            SearchMethod pMethod = (SearchMethod) method;
            return pMethod.getResponseProperties(url);        
        }            
        else return null;
    }
}
