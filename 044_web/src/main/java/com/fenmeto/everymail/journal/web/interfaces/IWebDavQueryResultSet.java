package com.fenmeto.everymail.journal.web.interfaces;

import com.fenmeto.everymail.journal.error.WebDavException;

/**
 * The rows a WebDAV request answered with, and the HTTP status of the answer.
 */
public interface IWebDavQueryResultSet
{
    public int getRowCount() throws WebDavException;
    public boolean hasMoreRows() throws WebDavException;
    public IWebDavQueryRow getRow(int index) throws WebDavException;
    public IWebDavQueryRow nextRow() throws WebDavException;
    public int getResponseCode();
}
