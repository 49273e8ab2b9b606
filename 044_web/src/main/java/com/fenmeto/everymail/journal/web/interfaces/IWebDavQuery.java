package com.fenmeto.everymail.journal.web.interfaces;

import com.fenmeto.everymail.journal.error.WebDavException;

import java.util.List;
import java.util.Set;

import org.apache.commons.httpclient.HttpMethod;

/**
 * A WebDAV request against a mail store: the fields it selects, its scope and constraints, the
 * HTTP method that carries it, and the parsing of the answer into a result set.
 */
public interface IWebDavQuery
{
    public void init(IMailStoreSession session);
    public void addConstraint(IWebDavQueryConstraint constraint, IWebDavQueryConstraint.ConjunctionType conjunction);
    public void addField(IWebDavQueryField field);
    public List<IWebDavQueryField> getFields() throws WebDavException;
    public Set<String> getNamespaces() throws WebDavException;
    public void setScope(IWebDavQueryScope scope);
    public HttpMethod getMethod() throws WebDavException;
    public IWebDavQueryResultSet execute() throws WebDavException;
    public IWebDavQueryResultSet parseResult(HttpMethod method, int response) throws WebDavException;
    public boolean isDebug();
    public void setDebug(boolean debug);
}
