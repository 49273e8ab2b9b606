/*
 * Static helpers for the web layer: building HttpURL objects for mail store hosts and transfer
 * servers, rewriting schemes and percent-encoding URI and folder path strings, and turning a
 * payload into a multipart POST with optional throttling. cleanURI is shared by
 * getRawHostUrlAbsolute and fixEncodedURL, and protocol supplies the scheme rewrite. Small
 * null-safe unboxing helpers, a loopback check for servlet requests and a lookup of the transfer
 * directory from the global settings complete the set.
 */
package com.fenmeto.everymail.journal.web.util;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.payload.error.PayloadException;
import com.fenmeto.everymail.journal.payload.interfaces.IPayload;
import com.fenmeto.everymail.journal.payload.interfaces.IPayloadParameter;
import com.fenmeto.everymail.journal.util.Utils;
import com.fenmeto.everymail.journal.web.domain.GlobalSettings;
import com.fenmeto.everymail.journal.web.domain.Protocol;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreHost;
import com.fenmeto.everymail.journal.web.interfaces.ITransferRate;
import com.fenmeto.everymail.journal.web.interfaces.ITransferServer;
import com.fenmeto.everymail.journal.web.model.GlobalService;
import com.fenmeto.everymail.journal.web.transfer.ThrottledRequestEntity;
import com.fenmeto.util.EmptyUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.HttpsURL;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.log4j.Logger;
import org.hibernate.Session;

public class WebUtils extends Utils {

    static Logger logger = Logger.getLogger(WebUtils.class);

    /**
     * URI_REPLACE and URI_REGEX are parallel arrays: URI_REGEX[i] is the escaped pattern for the
     * literal URI_REPLACE[i], and cleanURI walks both by the same index, so they must keep equal
     * length and order.
     */
    public static final String[] URI_REPLACE = { "{", "}", "|", "\\", "^", "[", "]", "`" };
    public static final String[] URI_REGEX   = { "\\{", "\\}", "\\|", "\\\\", "\\^", "\\[", "\\]", "\\`" };

    /**
     * Matches a scheme only at the very start of the string: lowercase letters, optional
     * whitespace, a colon, optional whitespace and "//". With no case flag, only lowercase schemes
     * are matched.
     */
    public static final String PROTOCOL_REPLACE_REGEX = "(?>\\A[a-z]+\\s*:\\s*//)";
    private static Pattern pattProtocolReplace = Pattern.compile(PROTOCOL_REPLACE_REGEX);

    public static final String FOLDER_PATH_REGEX = "\\s*/+\\s*";

    /**
     * Builds a form of <code>IMailStoreHost</code> with the url and the
     * <code>HttpURL</code> implementation determined by the secure host setting
     *
     * @param host - the host for which to build a url
     * @param url - the relative url of the file or resource
     * @return HttpURL - the built url
     * @throws URIException - thrown if the url is invalid
     */
    public static HttpURL getHostUrlRelative(IMailStoreHost host, String url) throws URIException {
        // Port -1 means unset: a secure host "mail.example" with port -1 gives https on 443, an
        // insecure one http on 80; the url becomes the path.
        int port = host.getPort();
        if (host.isSecure()) {
            if (port == -1)
                port = 443;
            return new HttpsURL(host.getHost(), port, url);
        }
        if (port == -1)
            port = 80;
        return new HttpURL(host.getHost(), port, url);
    }

    /**
     * Builds a form of <code>IMailStoreHost</code> with the decoded url and the
     * <code>HttpURL</code> implementation determined by the secure host setting
     *
     * @param host - the host for which to build a url
     * @param url - the absolute url of the file or resource
     * @return HttpURL - the built url
     * @throws URIException - thrown if the url is invalid
     */
    public static HttpURL getHostUrlAbsolute(IMailStoreHost host, String url) throws URIException {
        return getHostUrlAbsolute(host, url, true);
    }

    /**
     * Builds a form of <code>IMailStoreHost</code> with the url and the
     * <code>HttpURL</code> implementation determined by the secure host setting
     *
     * @param host - the host for which to build a url
     * @param url - the absolute url of the file or resource
     * @param decode - denotes if the url should be decoded
     * @return HttpURL - the built url
     * @throws URIException - thrown if the url is invalid
     */
    public static HttpURL getHostUrlAbsolute(IMailStoreHost host, String url, boolean decode) throws URIException {

        try {
            // Decoding happens before parsing, so "%20" in the input reaches the URL constructor
            // as a space.
            if (decode)
                url = URLDecoder.decode(url, "UTF-8");
            if (host.isSecure())
                return new HttpsURL(url);
            return new HttpURL(url);
        } catch (UnsupportedEncodingException e) {
            // The encoding exception is wrapped so callers only handle URIException.
            throw new URIException(e.toString());
        }
    }

    public static String protocol(String url, String protocol) {

        Matcher m = pattProtocolReplace.matcher(url);
        url = m.replaceAll("");
        url = new StringBuilder().append(protocol).append(url).toString();
        return url;
    }

    public static String getRawHostUrlAbsolute(IMailStoreHost host, String url) throws UnsupportedEncodingException {

        // Trimming first matters because the scheme pattern is anchored at the start, so a leading
        // space would keep an existing scheme from being stripped.
        if (url != null)
            url = url.trim();

        if (host.isSecure())
            url = protocol(url, "https://");
        else
            url = protocol(url, "http://");

        return cleanURI(url);
    }

    public static HttpURL buildURL(ITransferServer server) throws URIException {

        Protocol protocol = server.getProtocol();
        String host = server.getHost();
        int port = server.getPort();
        String abs_path = server.getEntry();

        // A null or blank entry becomes "/", and "api" becomes "/api", so the path is always
        // absolute.
        if ((abs_path == null) || (abs_path.trim().length() == 0))
            abs_path = "/";
        else {
            abs_path = abs_path.trim();
            if (!abs_path.startsWith("/"))
                abs_path = new StringBuilder().append("/").append(abs_path).toString();
        }

        HttpURL url = null;

        // Only the id "HTTP", compared case-sensitively, gives a plain HttpURL; any other id gives
        // HttpsURL, and a null protocol falls back to plain HTTP. The port is passed through
        // unchanged.
        if (protocol != null) {
            if (protocol.getId().equals("HTTP"))
                url = new HttpURL(host, port, abs_path);
            else
                url = new HttpsURL(host, port, abs_path);
        } else
            url = new HttpURL(host, port, abs_path);

        return url;
    }

    /**
     * Percent-encodes the characters listed in <code>URI_REPLACE</code>.
     *
     * @param uri - the uri to clean, may be null
     * @return String - the cleaned uri, or null if the uri was null
     * @throws UnsupportedEncodingException
     */
    public static final String cleanURI(String uri) throws UnsupportedEncodingException {

        if (uri == null)
            return uri;

        // Each character is replaced by its UTF-8 encoding, for example "a{b}" becomes "a%7Bb%7D".
        for (int i = 0; i < URI_REPLACE.length; i++)
            uri = uri.replaceAll(URI_REGEX[i], URLEncoder.encode(URI_REPLACE[i], "UTF-8"));

        return uri;
    }

    public static final String cleanFolderPath(String path) throws UnsupportedEncodingException {

        try {
            // Decoding first turns an encoded "%2F" into a real separator, which the split below
            // then normalises; a malformed escape throws IllegalArgumentException, which is logged
            // and rethrown.
            path = URLDecoder.decode(path, "UTF-8");
        } catch (IllegalArgumentException ie) {
            logger.error(new StringBuilder().append("Unable to decode path [").append(path).append("]").toString());
            throw ie;
        }

        // Normalise the separators and remove empty elements
        String[] arrPath = path.split(FOLDER_PATH_REGEX);
        // Example: " /a / b//c/ " splits into "", "a", "b", "c"; empty elements are skipped,
        // giving "a/b/c/", and the final slash is then removed to leave "a/b/c".
        if (arrPath.length > 0) {

            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < arrPath.length; i++) {
                if (!EmptyUtil.isEmpty(arrPath[i])) {
                    buffer.append(arrPath[i]);
                    buffer.append("/");
                }
            }
            path = buffer.toString();
            if (path.endsWith("/"))
                path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    public static HttpMethod parseMethod(float version, IPayload payload, ITransferServer server) throws IOException, PayloadException {
        return parseMethod(version, payload, server, null);
    }

    /**
     * Builds a POST to server.getUrl() whose multipart body has one part per value. A null or
     * empty parameter collection throws PayloadException instead of producing a method.
     */
    public static HttpMethod parseMethod(float version, IPayload payload, ITransferServer server, ITransferRate rate) throws IOException, PayloadException {

        PostMethod method = null;
        Collection<IPayloadParameter> parameters = payload.getParameters();
        if ((parameters != null) && (parameters.size() > 0)) {

            Part[] parts = null;
            List<Part> partList = new LinkedList<Part>();
            Part part = null;

            // Temp variables
            Object value = null;
            File file = null;

            // The command part is added first, before any parameter parts.
            partList.add(new StringPart("command", payload.getCommand()));
            for (IPayloadParameter parameter : parameters) {
                switch (parameter.getType()) {
                case STRING:
                    partList.add(new StringPart(parameter.getKey(), parameter.getValueAsString()));
                    break;
                case FILE:
                    value = parameter.getValue();
                    if (value instanceof File) {
                        file = (File) value;
                        // A missing file aborts the whole build with FileNotFoundException, while
                        // a value that is not a File is only logged and skipped.
                        if (!file.exists())
                            throw new FileNotFoundException(new StringBuilder().append("File [").append(file.getAbsolutePath()).append("] does not exist").toString());
                        partList.add(new FilePart(parameter.getKey(), file));
                    } else
                        logger.error(new StringBuilder().append("Invalid payload parameter for type [").append(IPayloadParameter.TYPE.FILE.name()).append("].  Expected [").append(File.class.getName()).append("] but found [").append(value.getClass().getName()).append("]").toString());
                    break;
                case COLLECTION:
                    value = parameter.getValue();
                    if (value instanceof Collection<?>) {
                        Collection<?> coll = (Collection<?>) value;
                        // Each element becomes its own part under the same key: key "ids" with [1,
                        // 2] yields two "ids" parts holding "1" and "2".
                        for (Object object : coll)
                            partList.add(new StringPart(parameter.getKey(), object.toString()));
                    } else if (value.getClass().isArray()) {
                        // Reflection covers primitive arrays too; Array.get boxes each element, so
                        // int[]{3} gives the part "3".
                        int length = Array.getLength(value);
                        for (int i = 0; i < length; i++)
                            partList.add(new StringPart(parameter.getKey(), Array.get(value, i).toString()));
                    } else
                        logger.error(new StringBuilder().append("Invalid payload parameter for type [").append(IPayloadParameter.TYPE.COLLECTION.name()).append("].  Payloads only support Collections and Arrays, not [").append(value.getClass().getName()).append("]").toString());
                    break;
                default:
                    break;
                }
            }

            parts = partList.toArray(new Part[partList.size()]);

            method = new PostMethod(server.getUrl());
            // The version travels as a header, so 1.5f is sent as "1.5".
            method.addRequestHeader("version", String.valueOf(version));

            /*
             * If the transfer rate is less than 0, then we don't throttle
             */
            MultipartRequestEntity entity = null;
            // A null rate also leaves the body unthrottled. The entity takes the method's
            // parameters, so it can only be built once the method exists.
            if ((rate != null) && (rate.getBitRate() >= 0L))
                entity = new ThrottledRequestEntity(parts, method.getParams(), rate.getBitRate());
            else
                entity = new MultipartRequestEntity(parts, method.getParams());

            method.setRequestEntity(entity);

        } else
            throw new PayloadException("Payload has no parameters");

        return method;
    }

    /**
     * Null maps to 0, so callers can do arithmetic on optional values directly.
     */
    public static long getLongSafe(Long value) {
        if (value == null )
            return 0L;
        return value.longValue();
    }

    public static double getDoubleSafe(Double value) {
        if (value == null )
            return 0D;
        return value.doubleValue();
    }

    /**
     * Checks if the given request is on the localhost
     */
    public static boolean isLocalHost(HttpServletRequest request) {

        boolean local = false;

        String remoteAddress = request.getRemoteAddr();

        if (!EmptyUtil.isEmpty(remoteAddress)) {
            try {
                // A loopback address, or the address the local host name resolves to; a failed
                // lookup leaves the result false.
                local = InetAddress.getByName(remoteAddress).isLoopbackAddress() || InetAddress.getLocalHost().getHostAddress().equals(remoteAddress);
            } catch (UnknownHostException e) {
            }
        }

        return local;
    }

    /**
     * Runs cleanURI and then encodes ampersands: "a?x=1&y={2}" becomes "a?x=1%26y=%7B2%7D". Null
     * passes through unchanged.
     */
    public static String fixEncodedURL(String escapedURI) throws UnsupportedEncodingException {

        escapedURI = cleanURI(escapedURI);

        // Encode every literal '&' as %26
        if (escapedURI != null) {
            if (escapedURI.indexOf("&") > -1)
                escapedURI = escapedURI.replaceAll("\\&", "%26");
        }

        return escapedURI;
    }

    /**
     * Uses the configured transfer path when it is non-empty and assertPathExists returns true for
     * it; otherwise it logs a warning and uses the default path. A ServiceException while loading
     * the settings is reported through ErrorHandler and also falls back to the default; other
     * exceptions are not caught here.
     */
    public static final String getTransferPath(Session session) {

        try {
            GlobalService service = ServiceLocator.locate(GlobalService.class);
            GlobalSettings settings = service.loadGlobalSettings(session);

            String temp = settings.getTransferPath();

            if (!EmptyUtil.isEmpty(temp)) {
                if (!assertPathExists(temp)) {
                    logger.warn(new StringBuilder().append("Unable to create transfer path in [").append(temp).append("]").toString());
                    return getDefaultTransferPath();
                }
                return temp;
            } else
                return getDefaultTransferPath();

        } catch (ServiceException e) {
            ErrorHandler.handleError(e, "Failed to access global settings while locating transfer path");
            return getDefaultTransferPath();
        }
    }

    /**
     * Command-line entry point that prints cleanFolderPath for one fixed input; any decoding
     * exception propagates out of main.
     */
    public static void main(String args[]) throws UnsupportedEncodingException {
        System.out.println(cleanFolderPath("% "));
    }
}
