/*
 * Stores one response URL and its fields, keyed for lookup by field name. getFields and
 * getFieldMap return null until the first addField.
 */
package com.fenmeto.everymail.journal.web.adapter.exchange.webdav;

import com.fenmeto.everymail.journal.web.interfaces.IWebDavQueryField;
import com.fenmeto.everymail.journal.web.interfaces.IWebDavQueryRow;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ExchangeWebDavRow implements IWebDavQueryRow {
    /**
     * The key is the field name, or the namespace when the name is null or blank; a second field
     * with the same key replaces the first, so two "subject" fields leave only the later one.
     */
    Map<String,IWebDavQueryField> map;
    private String url;
    public Collection<IWebDavQueryField> getFields() {
        if(map!=null) {
            return map.values();
        }
        return null;
    }

    public synchronized void addField(IWebDavQueryField field) {
        if(map == null) { // create the map on first add
            map = new HashMap<String,IWebDavQueryField>();            
        }
        if(field.getName() == null || field.getName().trim().length()==0) {
            map.put(field.getNamespace(), field);            
        }
        else {
            map.put(field.getName(), field);            
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public Map<String, IWebDavQueryField> getFieldMap() {
        return map;
    }

}
