/*
 * Sends a WebDAV PROPFIND that asks for the properties named by the query's fields. getHttpMethod
 * builds the XML body once from the inherited field list and namespace set, aliasing each
 * namespace to a one-letter prefix, and targets the scope's URI. The base class's execute then
 * sends the request and hands the reply to parseResult. parseResult turns the reply into a result
 * set that carries the HTTP status code.
 */
package com.fenmeto.everymail.journal.web.adapter.exchange.webdav;

import com.fenmeto.everymail.journal.error.WebDavException;
import com.fenmeto.everymail.journal.web.interfaces.IExchangeMailStoreSession;
import com.fenmeto.everymail.journal.web.interfaces.IWebDavQueryField;
import com.fenmeto.everymail.journal.web.interfaces.IWebDavQueryResultSet;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.webdav.lib.methods.PropFindMethod;

/**
 * Class that represents a PropFind WebDav query.
 *
 */
public class ExchangeWebDavPropFindQuery extends ExchangeWebDavQuery {

	private PropFindMethod method;

	public ExchangeWebDavPropFindQuery(IExchangeMailStoreSession session,
			String url) {
		super(session, url);
	}

	@Override
	public HttpMethod getHttpMethod() throws WebDavException {
		// Built once and cached, so fields, scope or debug changed after the first call do not
		// reach the request.
		if (method == null) {
            if (scope == null) {
                throw new WebDavException("PropFind queries must have a scope");
            }
            String query = buildQuery();

            // The request goes to the scope's URI, not to the url passed to the constructor. Depth
            // 0 limits the PROPFIND to that resource itself.
            method = new PropFindMethod(scope.getScope());
            method.setRequestHeader("Depth", "0");
            method.setRequestHeader("Translate", "f");
            method.setRequestBody(query);
            method.setRequestHeader("Content-Length",
                    String.valueOf(query.length()));

            // Set for debugging
            if (debug) {
                method.setDebug(1);
            }
        }

        return method;
	}
	
	public IWebDavQueryResultSet parseResult(HttpMethod method, int response)
			throws WebDavException {
		ExchangeWebDavResultSetParser parser = new ExchangeWebDavResultSetParser();
        // The cast requires the method passed in to be a PropFindMethod.
        ExchangeWebDavResultSet result = parser.parse((PropFindMethod)method);
        result.setResponseCode(response);

        return result;
	}
	

    /** Generates and returns the WebDav Query XML */
    private String buildQuery() throws WebDavException {
        StringBuffer bQuery = new StringBuffer();
        String alias = null;
        int index = 0;

        // getNamespaces returns the live set, so the DAV: entry added below stays in the query's
        // namespace set after this call.
        Set<String> namespaces = getNamespaces();

        // Add DAV namespace to query
        namespaces.add("DAV:");

        bQuery.append(
                "<?xml version=\"1.0\" encoding=\"").append("utf-8").append("\"?>");

        // Create a map of webdav namespace to XML namespace alias for use later
        Map<String, String> aliases = new HashMap<String, String>();
        // Prefixes follow the set's iteration order, which for a HashSet is not insertion order.
        // With two namespaces, one gets 'a' and the other 'b'.
        for (String namespace : namespaces) {
            alias = this.getNamespacePrefix(index);
            aliases.put(namespace, alias);
            index++;
        }

        // Get the webdav prefix
        String dav = aliases.get("DAV:");

        // Add the propfind tag
        bQuery.append("<").append(dav).append(":propfind");
        for (String namespace : namespaces) {
            alias = aliases.get(namespace);
            bQuery.append(" xmlns:").append(alias).append("=\"").append(
                    namespace).append("\"");
        }
        bQuery.append(">");

        // One prop element per requested field
        for (IWebDavQueryField field : fields) {
            // Add Prop find
            bQuery.append("<").append(dav).append(":prop>");

            // Each field gets its own prop element. With DAV: as prefix a and a field named
            // subject in namespace urn:x: as prefix b, this yields <a:prop><b:subject/></a:prop>.
            bQuery.append("<").append(aliases.get(field.getNamespace())).append(
                    ":").append(field.getName()).append("/>");

            bQuery.append("</").append(dav).append(":prop>");

        }

        // Finish Query
        bQuery.append("</").append(dav).append(":propfind>");

        return bQuery.toString();
    }

    /**
     * Computes 48 + 48 + 1 + i, which is 97 + i, so index 0 gives 'a', index 1 gives 'b' and index
     * 25 gives 'z'.
     */
    private String getNamespacePrefix(int i) {
        int charIndex = 48 + 1 + i;
        int in = 48 + charIndex;
        return String.valueOf((char) in);
    }

}
