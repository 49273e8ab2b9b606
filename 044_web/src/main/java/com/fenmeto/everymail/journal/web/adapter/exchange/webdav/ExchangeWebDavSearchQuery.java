/*
 * Builds an Exchange SEARCH request whose body wraps an SQL-like statement in a DAV searchrequest
 * document, and parses its reply. getHttpMethod renders the fields, scope, constraints and orders
 * held by the ExchangeWebDavQuery base class through buildQuery and buildSQLElement, then wraps
 * the text in a SearchMethod. parseResult hands the executed method to
 * ExchangeWebDavResultSetParser and stores the status code on the result. Everything must be set
 * before the first getHttpMethod call.
 */
package com.fenmeto.everymail.journal.web.adapter.exchange.webdav;

import com.fenmeto.everymail.journal.error.WebDavException;
import com.fenmeto.everymail.journal.web.interfaces.IExchangeMailStoreSession;
import com.fenmeto.everymail.journal.web.interfaces.IWebDavQueryConstraint;
import com.fenmeto.everymail.journal.web.interfaces.IWebDavQueryField;
import com.fenmeto.everymail.journal.web.interfaces.IWebDavQueryOrderBy;
import com.fenmeto.everymail.journal.web.interfaces.IWebDavQueryResultSet;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.webdav.lib.methods.SearchMethod;

public class ExchangeWebDavSearchQuery extends ExchangeWebDavQuery {
    SearchMethod method;
    
    public ExchangeWebDavSearchQuery(
            IExchangeMailStoreSession session, String url) {
        super(session, url);
    }

    @Override
    public HttpMethod getHttpMethod() throws WebDavException {
        // The method is cached, so later calls return the first request unchanged even if fields
        // or constraints have changed since.
        if(method ==  null) {
            String query = buildQuery();
            method = new SearchMethod(url, query);
            method.setRequestHeader("Content-Length",String.valueOf(query.length()));
            if(debug) {
                method.setDebug(1);
            }
        }
        return method;
    }
    @Override
    public IWebDavQueryResultSet parseResult(HttpMethod method,int response) throws WebDavException {
        ExchangeWebDavResultSetParser parser = new ExchangeWebDavResultSetParser();
        // The cast throws ClassCastException for any method other than a SearchMethod.
        ExchangeWebDavResultSet result = parser.parse((SearchMethod)method);
        result.setResponseCode(response);
        return result;
    }
    
    public String buildQuery() {
        StringBuffer bQuery = new StringBuffer();
        bQuery.append("<?xml version=\"1.0\"?>");
        bQuery.append("<D:searchrequest xmlns:D = \"DAV:\">");
        bQuery.append(buildSQLElement("D"));
        bQuery.append("</D:searchrequest>");
        return bQuery.toString();
    }
    
    protected String buildSQLElement(String prefix) {
        StringBuffer bQuery = new StringBuffer();
        bQuery.append("<");
        bQuery.append(prefix);bQuery.append(":sql>");
        bQuery.append("SELECT ");
        int fieldCount = 0;
        // Add the select fields.
        for(IWebDavQueryField field:this.fields) {
            // Each column is namespace and name joined with nothing between, inside double quotes;
            // namespace "DAV:" with names "href" and "displayname" gives "DAV:href",
            // "DAV:displayname".
            if(fieldCount>0) bQuery.append(", ");
            bQuery.append("\"");
            bQuery.append(field.getNamespace());
            bQuery.append(field.getName());
            bQuery.append("\"");
            fieldCount++;
        }
        bQuery.append(" FROM ");
        // A scoped target becomes SCOPE('target'), an unscoped one "target", and a missing scope
        // an empty quoted name.
        if(this.scope!=null) {
            if(this.scope.isScoped()) {
                bQuery.append("SCOPE('");                
            }
            else bQuery.append("\"");
            bQuery.append(this.scope.getScope());
            if(this.scope.isScoped()) {
                bQuery.append("')");                
            }
            else bQuery.append("\"");
        }
        else {
            bQuery.append(" \"\" ");
        }
        // Add constraints
        if(constraints.size()>0) {
            bQuery.append(" WHERE ");
            for(ExchangeWebDavQuery.Constraint constraint:this.constraints) {
                // Each constraint's own conjunction goes before it, so the first needs NONE or
                // null; (NONE, x EQUAL 'a') then (AND, y EQUAL 'b') gives "x"='a' AND "y"='b'.
                if(constraint.getConjunction()!=null &&
                   !constraint.getConjunction().equals(IWebDavQueryConstraint.ConjunctionType.NONE)) {
                    bQuery.append(" ");
                    bQuery.append(constraint.getConjunction().toString());            
                    bQuery.append(" ");
                }
                bQuery.append("\"");
                bQuery.append(constraint.getConstraint().getNamespace());
                bQuery.append(constraint.getConstraint().getName());
                bQuery.append("\"");
                // The statement sits inside an XML element, so < is written as &lt; while > can
                // stay literal; a type not listed adds no operator.
                switch(constraint.getConstraint().getConstraintType()) {
                    case EQUAL:
                        bQuery.append("=");
                        break;
                    case NOT_EQUAL:
                        bQuery.append("&lt;&gt;");
                        break;
                    case GREATER_THAN:
                        bQuery.append(">");
                        break;
                    case LESS_THAN:
                        bQuery.append("&lt;");
                        break;
                    case GREATER_THAN_EQUAL:
                        bQuery.append(">=");
                        break;
                    case LESS_THAN_EQUAL:
                        bQuery.append("&lt;=");
                        break;
                }   
                // The value is appended exactly as given, so any quoting a literal needs must
                // already be in it.
                bQuery.append(constraint.getConstraint().getValue());            
            }
        }
        // Build the order by stub
        if(orders.size()>0) {
            bQuery.append(" ORDER BY ");
            int orderByCount = 0;
            for(IWebDavQueryOrderBy ob:orders) {
                if(orderByCount>0) bQuery.append(",");
                bQuery.append("\"");
                bQuery.append(ob.getNamespace());
                bQuery.append(ob.getName());
                bQuery.append("\" ");
                // The enum constant's name becomes the sort direction, after the quoted column and
                // a space.
                bQuery.append(ob.getOrder().name());
                orderByCount++;
            }
        }
        bQuery.append("</");
        bQuery.append(prefix);bQuery.append(":sql>");
        return bQuery.toString();
    }
    
   
}
