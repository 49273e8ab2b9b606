/*
 * Carries an HTTP status code and the details of a failed WebDAV request as a WebDavException, and
 * renders all of them into getMessage(). The static parseHTTPException maps a status code to a new
 * exception with a fixed status phrase and explanation, and returns null for 200 and 207. Callers
 * can attach the method, query string, headers and server response through setters before
 * throwing. getMessage rebuilds its text from these fields on every call, so values set after
 * construction still appear in the message.
 */
package com.fenmeto.everymail.journal.error;

/***
 *  An exception describing an error status in a HTTP response from the
 *  WebDAV server.  Use the static parseHTTPException() method to generate
 *  this exception.
 *
 */
public class HTTPResponseException extends WebDavException {
    private static final long serialVersionUID = 6368510046326266366L;

    /**
     * HTTP status code; stays 0 when one of the constructors without a code parameter is used and
     * setCode is never called.
     */
    private int code;
    /**
     * Set by parseHTTPException from its fixed text, or from the caller's message in the default
     * case; makeMessage writes it even when null, which appears as "null".
     */
    private String explanation;
    private String method;
    private String queryString;
    /**
     * Stored as given; each element is written after a tab with no separator between elements, so
     * any line breaks must be inside the strings themselves.
     */
    private String[] headers;
    /**
     * Raw response text from the server; getMessage always includes it, printing "null" if it was
     * never set.
     */
    private String serverMessage;

    public HTTPResponseException() {
        super();
    }

    public HTTPResponseException(String message) {
        super(message);
    }

    public HTTPResponseException(String message, Throwable cause) {
        super(message, cause);
    }

    public HTTPResponseException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructors that take a code only set the field; the explanation and the other details stay
     * null until their setters are called.
     */
    public HTTPResponseException(int code) {
        super();
        this.code = code;
    }

    public HTTPResponseException(String message, int code) {
        super(message);
        this.code = code;
    }

    public HTTPResponseException(String message, Throwable cause, int code) {
        super(message, cause);
        this.code = code;
    }

    public HTTPResponseException(Throwable cause, int code) {
        super(cause);
        this.code = code;
    }

    @Override
    public String getMessage() {
        // Wraps the base message with the HTTP details. Because the text is rebuilt on each call,
        // the result reflects the current field values rather than the values at construction.
        return makeMessage(super.getMessage(), true);
    }

    /**
     * Layout is the base message, then tab-indented lines for response code, explanation, optional
     * server response, method and query string, then a newline, the tab-prefixed headers and a
     * final newline. Example for 404 with no caller message: "HTTP Error: 404: Not Found\n\tHTTP
     * Response:404\n\tExplanation:The server has not found..." followed by the server response
     * line.
     */
    private String makeMessage(String message, boolean incServerMessage) {
        StringBuffer buffer = new StringBuffer();

        // The base message can be null when a no-message constructor was used; StringBuffer then
        // appends the text "null".
        buffer.append(message);
        buffer.append("\n\tHTTP Response:");
        buffer.append(code);
        buffer.append("\n\tExplanation:");
        buffer.append(explanation);

        // The server response line is added whenever the flag is set, even if serverMessage is
        // null, whereas method and query string lines are skipped when null.
        if (incServerMessage) {
            buffer.append("\n\tServer Response:");
            buffer.append(serverMessage);
        }

        if (method != null) {
            buffer.append("\n\tMethod:");
            buffer.append(method);
        }

        if (queryString != null) {
            buffer.append("\n\tQuery String:");
            buffer.append(queryString);
        }

        // Ends the detail block so the header lines start on their own line.
        buffer.append("\n");

        if (headers != null) {
            // Headers are appended one after another with a leading tab each and no newline
            // between them; the newline after the loop closes the message.
            for (int i = 0; i < headers.length; i++) {
                buffer.append("\t");
                buffer.append(headers[i]);
            }
        }

        buffer.append("\n");

        return buffer.toString();
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    /**
     * @see HTTPResponseException#parseHTTPException(int, String)
     */
    public final static HTTPResponseException parseHTTPException(int code) {
        // Delegates with a null message, so the default "HTTP Error" prefix is used in the
        // resulting message.
        return parseHTTPException(code, null);
    }


    /**
     * Using HTTP response codes, it will construct
     * HTTPException objects to throw.  Some return codes (such as 200 OK)
     * will return null.  If no message is given, a default message is supplied
     * to the HTTPResponseException.
     *
     * @param code    the HTTP Error code from the server
     * @param message an optional message to report, otherwise one is
     *                supplied
     * @return an appropriate HTTPResponseException, or null for okay return
     *         values
     */
    public final static HTTPResponseException parseHTTPException(int code, String message) {
        // Left unassigned here; every switch branch, including the default, assigns it, so the
        // method returns either null or a fully built exception.
        HTTPResponseException error;

        // A null message is replaced by "HTTP Error", so code 404 without a message yields "HTTP
        // Error: 404: Not Found".
        if (message == null) {
            message = "HTTP Error";
        }

        // Only 200 and 207 return null. Every other code, including other 2xx and 3xx values,
        // produces an exception, either from a specific case or from the default branch.
        switch (code) {
            case 200:
                error = null;
                break;

            // 207 is the WebDAV multi-status reply; it is treated as success here, and the
            // per-resource statuses inside its body are not examined by this method.
            case 207: // 207 Multi-Status
                error = null;
                break;

            case 400:
                // Specific cases all build the message as "<message>: <code>: <phrase>", e.g.
                // "PROPFIND failed: 400: Bad Request", and pass the code to the constructor.
                error = new HTTPResponseException(message + ": " + code + ": Bad Request", code);
                error.setExplanation("The request could not be understood by the server due to malformed syntax");
                break;

            case 401:
                error = new HTTPResponseException(message + ": " + code + ": Unauthorized", code);
                // Marks the error for retry through the inherited setRetry; only the 401 and 440
                // cases set this flag.
                error.setRetry(true);
                error.setExplanation("Authentication required, or credentials supplied not authorized");
                break;

            case 403:
                error = new HTTPResponseException(message + ": " + code + ": Forbidden", code);
                error.setExplanation("The server understood the request, but is refusing to fulfill it. "
                        + "Authorization will not help and the request SHOULD NOT be repeated");
                break;

            case 404:
                error = new HTTPResponseException(message + ": " + code + ": Not Found", code);
                error.setExplanation("The server has not found anything matching the Request-URI. No indication "
                        + "is given of whether the condition is temporary or permanent");
                break;

            case 405:
                error = new HTTPResponseException(message + ": " + code + ": Method Not Allowed", code);
                error.setExplanation("The method specified in the Request-Line is not allowed for the resource identified by the Request-URI");
                break;

            case 406:
                error = new HTTPResponseException(message + ": " + code + ": Not Acceptable", code);
                error.setExplanation("The resource identified by the request is only capable of generating "
                        + "response entities which have content characteristics not acceptable according to the "
                        + "accept headers sent in the request");
                break;

            case 407:
                error = new HTTPResponseException(message + ": " + code + ": Proxy Authentication Required", code);
                error.setExplanation("Clients must first authenticate themselves with the proxy");
                break;

            case 408:
                error = new HTTPResponseException(message + ": " + code + ": Request Timeout", code);
                error.setExplanation("The client did not produce a request within the time that the server was prepared to wait");
                break;

            case 409:
                error = new HTTPResponseException(message + ": " + code + ": Conflict", code);
                error.setExplanation("The request could not be completed due to a conflict with the current state of the resource");
                break;

            case 410:
                error = new HTTPResponseException(message + ": " + code + ": Gone", code);
                error.setExplanation("The requested resource is no longer available at the server and no "
                        + "forwarding address is known");
                break;

            case 411:
                error = new HTTPResponseException(message + ": " + code + ": Length Required", code);
                error.setExplanation("The server refuses to accept requests without a defined Content-Length");
                break;

            case 412:
                error = new HTTPResponseException(message + ": " + code + ": Precondition Failed", code);
                error.setExplanation("The precondition given in one or more of the request-header fields evaluated"
                        + " to false when it was tested on the server");
                break;

            case 413:
                error = new HTTPResponseException(message + ": " + code + ": Request Entity Too Large", code);
                error.setExplanation("The server is refusing to process a request because the request entity "
                        + "is larger than the server is willing or able to process");
                break;

            case 414:
                error = new HTTPResponseException(message + ": " + code + ": Request-URI Too Long", code);
                error.setExplanation("The server is refusing to service the request because the Request-URI is longer "
                        + "than the server is willing to interpret");
                break;

            case 415:
                error = new HTTPResponseException(message + ": " + code + ": Unsupported Media Type", code);
                error.setExplanation("The server is refusing to service the request because the entity of the "
                        + "request is in a format not supported by the requested resource for the requested method");
                break;

            case 416:
                error = new HTTPResponseException(message + ": " + code + ": Requested Range Not Satisfiable", code);
                error.setExplanation("The request included a Range request-header field, but none of the range-specifier "
                        + "values in this field overlap the current extent of the selected resource, and the request "
                        + "did not include an If-Range request-header field");
                break;

            case 417:
                error = new HTTPResponseException(message + ": " + code + ": Expectation Failed", code);
                error.setExplanation("The expectation given in an Expect request-header field (see section 14.20) "
                        + "could not be met by this server, or, if the server is a proxy, the server has "
                        + "unambiguous evidence that the request could not be met by the next-hop server");
                break;                

            // 440 gets its own case with the retry flag set like 401, and its explanation repeats
            // the phrase "Authentication Timeout".
            case 440:
                error = new HTTPResponseException(message + ": " + code + ": Authentication Timeout", code);
                error.setRetry(true);
                error.setExplanation("Authentication Timeout");
                break;

            case 500:
                error = new HTTPResponseException(message + ": " + code + ": Internal Server Error", code);
                error.setExplanation("The server encountered an unexpected condition which prevented it from fulfilling the request");
                break;

            case 501:
                error = new HTTPResponseException(message + ": " + code + ": Not Implemented", code);
                error.setExplanation("The server does not support the functionality required to fulfill the request");
                break;

            case 502:
                error = new HTTPResponseException(message + ": " + code + ": Bad Gateway", code);
                error.setExplanation("The server, while acting as a gateway or proxy, received an invalid "
                        + "response from the upstream server it accessed in attempting to fulfill the request");
                break;

            case 503:
                error = new HTTPResponseException(message + ": " + code + ": Service Unavailable", code);
                error.setExplanation("The server is currently unable to handle the request due to a temporary "
                        + "overloading or maintenance of the server");
                break;

            case 504:
                error = new HTTPResponseException(message + ": " + code + ": Gateway Timeout", code);
                error.setExplanation("The server, while acting as a gateway or proxy, did not receive a timely response "
                        + "from the upstream server specified by the URI (e.g. HTTP, FTP, LDAP) or some other auxiliary "
                        + "server (e.g. DNS) it needed to access in attempting to complete the request");
                break;

            case 505:
                error = new HTTPResponseException(message + ": " + code + ": HTTP Version Not Supported", code);
                error.setExplanation("The server does not support, or refuses to support, the HTTP protocol version that "
                        + "was used in the request message");
                break;

            default:
                // Codes not listed lose the caller's text from the message. The message becomes
                // just "HTTP Error", and the caller's message moves into the explanation. For
                // example, code 418 with "PUT failed" gives message "HTTP Error" and explanation
                // "PUT failed".
                error = new HTTPResponseException("HTTP Error", code);
                error.setExplanation(message);
        }

        // May be null for 200 or 207, so callers must check before throwing.
        return error;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        // Shown in getMessage only when non-null.
        this.method = method;
    }

    public String getQueryString() {
        return queryString;
    }

    public void setQueryString(String queryString) {
        // Shown in getMessage only when non-null.
        this.queryString = queryString;
    }

    public String[] getHeaders() {
        return headers;
    }

    public void setHeaders(String[] headers) {
        // Keeps a reference to the caller's array, so later changes to that array appear in
        // getMessage.
        this.headers = headers;
    }

    public String getServerMessage() {
        return serverMessage;
    }

    public void setServerMessage(String serverMessage) {
        // Always shown in getMessage, as "null" when unset.
        this.serverMessage = serverMessage;
    }
}
