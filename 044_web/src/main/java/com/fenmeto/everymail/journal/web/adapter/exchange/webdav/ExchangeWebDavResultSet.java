/*
 * Holds the rows of one WebDAV query response together with its HTTP status code. Rows are
 * appended with addRow while parsing, then read either by index or through one forward cursor that
 * hasMoreRows and nextRow share. The list and the cursor are both created lazily, so an empty set
 * has neither.
 */
package com.fenmeto.everymail.journal.web.adapter.exchange.webdav;

import com.fenmeto.everymail.journal.error.WebDavException;
import com.fenmeto.everymail.journal.web.interfaces.IWebDavQueryResultSet;
import com.fenmeto.everymail.journal.web.interfaces.IWebDavQueryRow;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ExchangeWebDavResultSet implements IWebDavQueryResultSet {
    private List<IWebDavQueryRow> rows;
    /**
     * Created on the first hasMoreRows or nextRow call and never reset; a LinkedList iterator
     * throws ConcurrentModificationException on next() once rows are added behind it, so fill the
     * set before reading it.
     */
    private Iterator<IWebDavQueryRow> iterator = null;
    /**
     * Stays -1 until the caller stores the real status.
     */
    private int responseCode = -1;
    public int getRowCount() throws WebDavException {
        if(this.rows == null) return 0;
        return rows.size();
    }
    public synchronized boolean hasMoreRows() throws WebDavException {
        if(this.getIterator()==null) return false;
        return iterator.hasNext();
    }
    
    public IWebDavQueryRow getRow(int index) throws WebDavException {
        // A null list means no row was ever added; an out-of-range index on a filled list throws
        // from LinkedList.get.
        if(rows==null) return null;
        return rows.get(index);
    }
    public IWebDavQueryRow nextRow() throws WebDavException {
        if(this.getIterator()==null) return null;
        return (IWebDavQueryRow) this.getIterator().next();    
    }
    public synchronized void addRow(IWebDavQueryRow row) {
        if(this.rows==null) { // create the list on first add
            rows = new LinkedList<IWebDavQueryRow>();            
        }
        rows.add(row);        
    }
    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }
    
    private synchronized Iterator getIterator() {
        if(iterator==null) {
            if(this.rows == null) return null;
            else iterator = rows.iterator();
        }
        return iterator;
    }
}
