/*
 * Stand-in for a Microsoft Exchange 2000/2003/2007 server as the Exchange adapter reaches it over
 * WebDAV: the /exchange virtual directory (PROPFIND, SEARCH, GET, DELETE) and the Outlook Web
 * Access form login (owaauth.dll). No such server can be had here, so this small HTTP server
 * answers those requests from a mail store held in a folder on this machine. Written for this
 * project from what its Exchange adapter sends and reads; it is not Exchange.
 *
 * Command line:
 *   java -cp <classpath> exchange.WebDavExchangeStandIn <port> <store folder> <user> <password>
 * It listens on 127.0.0.1:<port>. Mailbox URLs are http://127.0.0.1:<port>/exchange/<mailbox>/.
 *
 * Store layout (the EWS stand-in reads the same one):
 *   <store>/<mailbox>/                          one folder per mailbox, named as the mailbox part of
 *                                               the URL (user name or e-mail address)
 *   <store>/<mailbox>/<folder path>/            mail folders, nested as folders
 *   <store>/<mailbox>/<folder path>/<id>.eml    one message: its raw RFC822 bytes; <id> is its id
 *   <store>/<mailbox>/Contacts/<id>.properties  one contact (java.util.Properties); the folder
 *                                               named Contacts is the mailbox's contact folder
 *   Contact keys (all optional): displayName, firstName, lastName, jobTitle, company, email1,
 *   email2, email3, phone, fax, mobile, street, city, state, postalCode, country.
 *   A message's or contact's last-modified time is its file's.
 *
 * Authentication: Basic with the given user and password (a "DOMAIN\" prefix of the user name is
 * ignored), or the session cookie that a successful form login (POST .../owaauth.dll with
 * username, password, destination) sets with its 302. A wrong form login gets 401. The user may
 * open every mailbox of the store. GET of /exchange itself needs no login.
 *
 * SEARCH understands the SQL the adapter writes: SELECT "<property>", ... FROM SCOPE('<kind>
 * traversal of "<url>"') or FROM "" (the request URL, shallow), WHERE "<property>" <op> <value>
 * joined by AND / OR (AND binds first), ORDER BY, and the Range: rows=<from>-<to> header.
 * "hierarchical traversal" lists the folders directly under the URL, "shallow" its folders and
 * items, "deep" everything beneath it.
 */
package exchange;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WebDavExchangeStandIn implements HttpHandler {

	/** The virtual directory that holds the mailboxes. */
	public static final String ROOT = "/exchange";

	private static final String DAV = "DAV:";
	private static final String EXCHANGE = "http://schemas.microsoft.com/exchange/";
	private static final String HTTPMAIL = "urn:schemas:httpmail:";
	private static final String MAILHEADER = "urn:schemas:mailheader:";
	private static final String CONTACTS = "urn:schemas:contacts:";
	private static final String MAPI = "http://schemas.microsoft.com/mapi/";
	private static final String CONTACT_FOLDER = "Contacts";

	private final File store;
	private final String user;
	private final String password;
	private final Set<String> sessions = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	private HttpServer server;
	private ExecutorService executor;

	public WebDavExchangeStandIn(File store, String user, String password) {
		this.store = store;
		this.user = user;
		this.password = password;
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 4) {
			System.err.println("usage: WebDavExchangeStandIn <port> <store folder> <user> <password>");
			System.exit(2);
		}
		WebDavExchangeStandIn standIn = new WebDavExchangeStandIn(new File(args[1]), args[2], args[3]);
		int port = standIn.start(Integer.parseInt(args[0]));
		System.out.println("Exchange WebDAV stand-in on http://127.0.0.1:" + port + ROOT + "/ serving " + args[1]);
	}

	/** Starts listening on 127.0.0.1; port 0 picks a free one. Returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		server.createContext("/", this);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = readAll(ex.getRequestBody());
			String method = ex.getRequestMethod().toUpperCase();
			String path = decode(ex.getRequestURI().getRawPath());
			if (method.equals("POST") && path.toLowerCase().endsWith("owaauth.dll")) {
				formLogin(ex, new String(body, StandardCharsets.UTF_8));
			} else if (method.equals("GET") && isRoot(path)) {
				send(ex, 200, "text/html", "<html><body>Exchange</body></html>".getBytes(StandardCharsets.UTF_8));
			} else if (!authorised(ex)) {
				ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"Exchange\"");
				send(ex, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
			} else {
				File file = resolve(path);
				if (file == null || !file.exists()) {
					send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
				} else if (method.equals("GET")) {
					get(ex, file);
				} else if (method.equals("DELETE")) {
					if (file.isFile() && file.delete()) {
						send(ex, 200, "text/plain", new byte[0]);
					} else {
						send(ex, 403, "text/plain", "Forbidden".getBytes(StandardCharsets.UTF_8));
					}
				} else if (method.equals("PROPFIND")) {
					propfind(ex, file, body);
				} else if (method.equals("SEARCH")) {
					search(ex, file, body);
				} else {
					// Exchange's WebDAV also accepts PROPPATCH, MOVE, COPY, PUT and MKCOL, but
					// this server answers each of them, and any other method not handled above,
					// with 405, so nothing can be changed or added through it.
					send(ex, 405, "text/plain", "Method Not Allowed".getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
			if (ex.getResponseCode() == -1) {
				send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	// ---------------------------------------------------------------- login

	private void formLogin(HttpExchange ex, String form) throws IOException {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		// A failed form login gets 401 here, whereas Exchange's owaauth.dll answers with a
		// redirect back to its logon page.
		if (!valid(fields.get("username"), fields.get("password"))) {
			send(ex, 401, "text/html", "<html><body>Logon failed</body></html>".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String token = UUID.randomUUID().toString();
		sessions.add(token);
		String destination = fields.get("destination");
		ex.getResponseHeaders().add("Location", destination == null ? ROOT + "/" : destination);
		// Only the sessionid cookie is set, and only that cookie is checked later. The forms login
		// of Exchange also sets a cadata cookie, which this server neither sends nor asks for.
		ex.getResponseHeaders().add("Set-Cookie", "sessionid=" + token + "; path=/");
		send(ex, 302, "text/html", new byte[0]);
	}

	private boolean authorised(HttpExchange ex) {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6)) {
			String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
			int colon = pair.indexOf(':');
			if (colon > 0 && valid(pair.substring(0, colon), pair.substring(colon + 1))) {
				return true;
			}
		}
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		if (cookies != null) {
			Matcher m = Pattern.compile("sessionid=([0-9a-f-]+)").matcher(cookies.toString());
			while (m.find()) {
				if (sessions.contains(m.group(1))) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean valid(String name, String pass) {
		if (name == null || pass == null) {
			return false;
		}
		name = name.substring(name.lastIndexOf('\\') + 1);
		return name.equalsIgnoreCase(user) && pass.equals(password);
	}

	// ---------------------------------------------------------------- GET, PROPFIND, SEARCH

	private void get(HttpExchange ex, File file) throws IOException {
		if (file.isFile()) {
			send(ex, 200, "message/rfc822", readAll(new FileInputStream(file)));
			return;
		}
		StringBuilder html = new StringBuilder("<html><body><ul>");
		for (File child : children(file)) {
			html.append("<li>").append(xml(child.getName())).append("</li>");
		}
		send(ex, 200, "text/html", html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8));
	}

	private void propfind(HttpExchange ex, File file, byte[] body) throws Exception {
		List<String> props = null;
		if (body.length > 0) {
			Document doc = parse(body);
			if (doc.getElementsByTagNameNS(DAV, "allprop").getLength() == 0) {
				props = new ArrayList<String>();
				NodeList propElements = doc.getElementsByTagNameNS(DAV, "prop");
				for (int i = 0; i < propElements.getLength(); i++) {
					for (Node n = propElements.item(i).getFirstChild(); n != null; n = n.getNextSibling()) {
						if (n instanceof Element) {
							props.add(n.getNamespaceURI() + n.getLocalName());
						}
					}
				}
			}
		}
		List<File> resources = new ArrayList<File>();
		resources.add(file);
		// WebDAV treats a missing Depth header as infinity. Here, any value other than "0",
		// including "infinity" or no header at all, adds only the direct children, never deeper
		// descendants.
		if (!"0".equals(ex.getRequestHeaders().getFirst("Depth"))) {
			resources.addAll(children(file));
		}
		multistatus(ex, resources, props);
	}

	private void search(HttpExchange ex, File file, byte[] body) throws Exception {
		NodeList sql = parse(body).getElementsByTagNameNS(DAV, "sql");
		if (sql.getLength() != 1) {
			throw new IllegalArgumentException("No DAV:sql in the search request");
		}
		Query query = new Query(sql.item(0).getTextContent());
		File base = query.scopeUrl == null ? file : resolve(decode(URI.create(query.scopeUrl).getRawPath()));
		if (base == null || !base.isDirectory()) {
			send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		List<File> candidates = new ArrayList<File>();
		if (query.traversal.equals("deep")) {
			descendants(base, candidates);
		} else {
			for (File child : children(base)) {
				if (child.isDirectory() || !query.traversal.equals("hierarchical")) {
					candidates.add(child);
				}
			}
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (File candidate : candidates) {
			Map<String, String> props = properties(candidate, host(ex));
			if (query.matches(props)) {
				rows.add(props);
			}
		}
		query.sort(rows);
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.trim().startsWith("rows=")) {
			String[] bounds = range.trim().substring(5).split("-", -1);
			int from = Math.min(Integer.parseInt(bounds[0].trim()), rows.size());
			int to = bounds[1].trim().length() == 0 ? rows.size() - 1 : Integer.parseInt(bounds[1].trim());
			int total = rows.size();
			rows = new ArrayList<Map<String, String>>(rows.subList(from, Math.max(from, Math.min(to + 1, total))));
			ex.getResponseHeaders().add("Content-Range", "rows " + from + "-" + (from + rows.size() - 1) + "/" + total);
		}
		writeMultistatus(ex, rows, query.select);
	}

	private void multistatus(HttpExchange ex, List<File> resources, List<String> props) throws Exception {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (File resource : resources) {
			rows.add(properties(resource, host(ex)));
		}
		writeMultistatus(ex, rows, props);
	}

	/** Writes one response per row; requested properties a row lacks go in a 404 propstat. */
	private void writeMultistatus(HttpExchange ex, List<Map<String, String>> rows, List<String> props) throws IOException {
		Map<String, String> prefixes = new LinkedHashMap<String, String>();
		StringBuilder out = new StringBuilder();
		for (Map<String, String> row : rows) {
			StringBuilder found = new StringBuilder();
			StringBuilder missing = new StringBuilder();
			for (String name : props == null ? row.keySet() : props) {
				int split = Math.max(name.lastIndexOf(':'), name.lastIndexOf('/')) + 1;
				String ns = name.substring(0, split);
				if (!prefixes.containsKey(ns)) {
					prefixes.put(ns, "n" + prefixes.size());
				}
				String tag = prefixes.get(ns) + ":" + name.substring(split);
				String value = row.get(name);
				if (value == null) {
					missing.append('<').append(tag).append("/>");
				} else {
					found.append('<').append(tag).append('>').append(xml(value)).append("</").append(tag).append('>');
				}
			}
			out.append("<D:response><D:href>").append(xml(row.get(DAV + "href"))).append("</D:href>");
			out.append("<D:propstat><D:prop>").append(found).append("</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat>");
			if (missing.length() > 0) {
				out.append("<D:propstat><D:prop>").append(missing).append("</D:prop><D:status>HTTP/1.1 404 Resource Not Found</D:status></D:propstat>");
			}
			out.append("</D:response>");
		}
		StringBuilder doc = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><D:multistatus xmlns:D=\"DAV:\"");
		for (Map.Entry<String, String> prefix : prefixes.entrySet()) {
			doc.append(" xmlns:").append(prefix.getValue()).append("=\"").append(xml(prefix.getKey())).append('"');
		}
		doc.append('>').append(out).append("</D:multistatus>");
		send(ex, 207, "text/xml; charset=\"utf-8\"", doc.toString().getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- the store

	/** Maps a request path under /exchange to a file of the store, or null when outside it. */
	private File resolve(String path) throws IOException {
		if (!path.equals(ROOT) && !path.startsWith(ROOT + "/")) {
			return null;
		}
		File file = new File(store, path.substring(ROOT.length()));
		String root = store.getCanonicalPath();
		String canonical = file.getCanonicalPath();
		return canonical.equals(root) || canonical.startsWith(root + File.separator) ? file : null;
	}

	private boolean isRoot(String path) {
		return path.equals("/") || path.equals(ROOT) || path.equals(ROOT + "/");
	}

	private List<File> children(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return new ArrayList<File>();
		}
		Arrays.sort(files);
		List<File> list = new ArrayList<File>();
		for (File f : files) {
			if (f.isDirectory() || f.getName().endsWith(".eml") || f.getName().endsWith(".properties")) {
				list.add(f);
			}
		}
		return list;
	}

	private void descendants(File dir, List<File> list) {
		for (File child : children(dir)) {
			list.add(child);
			if (child.isDirectory()) {
				descendants(child, list);
			}
		}
	}

	/** The properties of one folder, message or contact, keyed by namespace + name. */
	private Map<String, String> properties(File file, String host) throws Exception {
		Map<String, String> p = new LinkedHashMap<String, String>();
		String relative = store.getCanonicalFile().toURI().relativize(file.getCanonicalFile().toURI()).getPath();
		String href = host + encode(ROOT + "/" + relative);
		String name = file.getName();
		String id = file.isDirectory() ? UUID.nameUUIDFromBytes(relative.getBytes(StandardCharsets.UTF_8)).toString()
				: name.substring(0, name.lastIndexOf('.'));
		boolean contactFolder = file.isDirectory() && name.equalsIgnoreCase(CONTACT_FOLDER);
		p.put(DAV + "href", href);
		p.put(DAV + "id", id);
		p.put(DAV + "uid", id);
		p.put(DAV + "displayname", file.isDirectory() ? name : id);
		p.put(DAV + "parentname", host + encode(ROOT + "/" + relative.substring(0, relative.lastIndexOf('/', relative.length() - 2) + 1)));
		p.put(DAV + "iscollection", file.isDirectory() ? "1" : "0");
		p.put(DAV + "isfolder", file.isDirectory() ? "1" : "0");
		p.put(DAV + "ishidden", "0");
		p.put(DAV + "getlastmodified", iso(new Date(file.lastModified())));
		p.put(DAV + "resourcetype", "");
		if (file.isDirectory()) {
			long size = 0;
			int count = 0;
			for (File child : children(file)) {
				if (child.isFile()) {
					size += child.length();
					count++;
				}
			}
			boolean mailbox = file.getParentFile().getCanonicalFile().equals(store.getCanonicalFile());
			p.put(DAV + "contentclass", contactFolder ? "urn:content-classes:contactfolder"
					: mailbox || relative.isEmpty() ? "urn:content-classes:folder" : "urn:content-classes:mailfolder");
			p.put(DAV + "visiblecount", String.valueOf(count));
			p.put(EXCHANGE + "foldersize", String.valueOf(size));
		} else if (name.endsWith(".properties")) {
			contact(file, p);
		} else {
			message(file, p);
		}
		return p;
	}

	private void message(File file, Map<String, String> p) throws Exception {
		InputStream in = new FileInputStream(file);
		try {
			MimeMessage m = new MimeMessage(Session.getInstance(new Properties()), in);
			p.put(DAV + "contentclass", "urn:content-classes:message");
			p.put(DAV + "getcontentlength", String.valueOf(file.length()));
			InternetAddress[] from = (InternetAddress[]) m.getFrom();
			p.put(HTTPMAIL + "fromemail", from == null || from.length == 0 ? "" : from[0].getAddress());
			p.put(HTTPMAIL + "from", header(m, "From"));
			p.put(HTTPMAIL + "to", header(m, "To"));
			p.put(HTTPMAIL + "cc", header(m, "Cc"));
			p.put(HTTPMAIL + "bcc", header(m, "Bcc"));
			Date sent = m.getSentDate();
			p.put(HTTPMAIL + "date", iso(sent == null ? new Date(file.lastModified()) : sent));
			p.put(HTTPMAIL + "datereceived", iso(new Date(file.lastModified())));
			p.put(HTTPMAIL + "subject", m.getSubject() == null ? "" : m.getSubject());
			p.put(MAILHEADER + "subject", m.getSubject() == null ? "" : m.getSubject());
			p.put(MAILHEADER + "message-id", m.getMessageID() == null ? "" : m.getMessageID());
		} finally {
			in.close();
		}
	}

	private String header(MimeMessage m, String name) throws Exception {
		String value = m.getHeader(name, ", ");
		return value == null ? "" : value;
	}

	private void contact(File file, Map<String, String> p) throws IOException {
		Properties c = new Properties();
		InputStream in = new FileInputStream(file);
		try {
			c.load(in);
		} finally {
			in.close();
		}
		p.put(DAV + "contentclass", "urn:content-classes:person");
		p.put(DAV + "displayname", c.getProperty("displayName", ""));
		p.put(CONTACTS + "cn", c.getProperty("displayName", ""));
		p.put(CONTACTS + "givenName", c.getProperty("firstName", ""));
		p.put(CONTACTS + "sn", c.getProperty("lastName", ""));
		p.put(CONTACTS + "title", c.getProperty("jobTitle", ""));
		p.put(CONTACTS + "o", c.getProperty("company", ""));
		p.put(CONTACTS + "telephoneNumber", c.getProperty("phone", ""));
		p.put(CONTACTS + "facsimiletelephonenumber", c.getProperty("fax", ""));
		p.put(CONTACTS + "mobile", c.getProperty("mobile", ""));
		for (int i = 1; i <= 3; i++) {
			String email = c.getProperty("email" + i, "");
			p.put(CONTACTS + "email" + i, email);
			p.put(MAPI + "email" + i + "addrtype", email.isEmpty() ? "" : "SMTP");
		}
		StringBuilder address = new StringBuilder();
		for (String key : new String[] { "street", "city", "state", "postalCode", "country" }) {
			String part = c.getProperty(key, "").trim();
			if (!part.isEmpty()) {
				address.append(address.length() > 0 ? "\n" : "").append(part);
			}
		}
		p.put(CONTACTS + "workaddress", address.toString());
	}

	// ---------------------------------------------------------------- the SQL of SEARCH

	/** SELECT ... FROM ... WHERE ... ORDER BY ..., as the adapter writes it. */
	static final class Query {
		final List<String> select = new ArrayList<String>();
		String traversal = "shallow";
		String scopeUrl;
		/** OR of AND groups; each condition is {property, operator, literal}. */
		final List<List<String[]>> where = new ArrayList<List<String[]>>();
		final List<String[]> orderBy = new ArrayList<String[]>();

		private static final Pattern CLAUSES = Pattern.compile(
			"(?is)\\s*SELECT\\s+(.*?)\\s+FROM\\s+(.*?)(?:\\s+WHERE\\s+(.*?))?(?:\\s+ORDER\\s+BY\\s+(.*?))?\\s*");
		private static final Pattern SCOPE = Pattern.compile("(?is)SCOPE\\('\\s*(\\w+)\\s+traversal\\s+of\\s+\"(.*?)\"\\s*'\\)");
		/**
		 * Only comparisons with =, <>, >, <, >= and <= are understood. Other conditions of
		 * Exchange's SQL, such as LIKE, CONTAINS, FREETEXT or IS NULL, stop the match short, so
		 * the constructor throws, and handle turns that exception into a 400 reply.
		 */
		private static final Pattern CONDITION = Pattern.compile(
			"(?is)\\s*(?:(AND|OR)\\s+)?\"([^\"]+)\"\\s*(<>|>=|<=|=|>|<)\\s*(CAST\\(\\s*\"[^\"]*\"\\s+as\\s+'\\w+'\\s*\\)|'[^']*'|[^\\s]+)");

		Query(String sql) {
			Matcher m = CLAUSES.matcher(sql);
			if (!m.matches()) {
				throw new IllegalArgumentException("Unsupported query: " + sql);
			}
			for (String column : m.group(1).split(",")) {
				select.add(unquote(column.trim()));
			}
			Matcher scope = SCOPE.matcher(m.group(2));
			if (scope.find()) {
				traversal = scope.group(1).toLowerCase();
				scopeUrl = scope.group(2);
			} else if (unquote(m.group(2).trim()).length() > 0) {
				scopeUrl = unquote(m.group(2).trim());
			}
			if (m.group(3) != null) {
				Matcher c = CONDITION.matcher(m.group(3));
				int end = 0;
				List<String[]> group = new ArrayList<String[]>();
				while (c.find() && c.start() == end) {
					if ("OR".equalsIgnoreCase(c.group(1))) {
						where.add(group);
						group = new ArrayList<String[]>();
					}
					group.add(new String[] { c.group(2), c.group(3), c.group(4) });
					end = c.end();
				}
				if (end != m.group(3).length()) {
					throw new IllegalArgumentException("Unsupported condition: " + m.group(3).substring(end));
				}
				where.add(group);
			}
			if (m.group(4) != null) {
				for (String key : m.group(4).split(",")) {
					String[] parts = key.trim().split("\\s+");
					orderBy.add(new String[] { unquote(parts[0]), parts.length > 1 ? parts[1].toUpperCase() : "ASC" });
				}
			}
		}

		boolean matches(Map<String, String> props) throws ParseException {
			if (where.isEmpty()) {
				return true;
			}
			for (List<String[]> group : where) {
				boolean all = true;
				for (String[] condition : group) {
					all &= test(props.get(condition[0]), condition[1], condition[2]);
				}
				if (all) {
					return true;
				}
			}
			return false;
		}

		private boolean test(String value, String op, String literal) throws ParseException {
			// A property the row lacks fails every comparison, including <>, so a condition on a
			// property that a folder or contact does not have always leaves that row out.
			if (value == null) {
				return false;
			}
			int cmp;
			if (literal.equalsIgnoreCase("True") || literal.equalsIgnoreCase("False")) {
				boolean b = value.equals("1") || value.equalsIgnoreCase("true");
				cmp = Boolean.compare(b, literal.equalsIgnoreCase("True"));
			} else if (literal.regionMatches(true, 0, "CAST(", 0, 5)) {
				String iso = literal.substring(literal.indexOf('"') + 1, literal.lastIndexOf('"'));
				cmp = parseIso(value).compareTo(parseIso(iso));
			} else if (literal.startsWith("'")) {
				cmp = value.compareToIgnoreCase(literal.substring(1, literal.length() - 1));
			} else {
				// A bare literal that is not True or False is compared as a number, so a row whose
				// value is not numeric throws NumberFormatException here, and the whole SEARCH
				// then gets 400 instead of leaving that row out.
				cmp = Double.compare(Double.parseDouble(value), Double.parseDouble(literal));
			}
			if (op.equals("=")) return cmp == 0;
			if (op.equals("<>")) return cmp != 0;
			if (op.equals(">")) return cmp > 0;
			if (op.equals("<")) return cmp < 0;
			if (op.equals(">=")) return cmp >= 0;
			return cmp <= 0;
		}

		void sort(List<Map<String, String>> rows) {
			for (int i = orderBy.size() - 1; i >= 0; i--) {
				final String key = orderBy.get(i)[0];
				final boolean desc = orderBy.get(i)[1].equals("DESC");
				Collections.sort(rows, new Comparator<Map<String, String>>() {
					@Override
					public int compare(Map<String, String> a, Map<String, String> b) {
						String x = a.get(key) == null ? "" : a.get(key);
						String y = b.get(key) == null ? "" : b.get(key);
						// Order is by plain string comparison for every column, so numbers and
						// sizes sort as text: for example "10" comes before "9" in ascending
						// order.
						return desc ? y.compareTo(x) : x.compareTo(y);
					}
				});
			}
		}

		private static String unquote(String s) {
			return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
		}
	}

	// ---------------------------------------------------------------- helpers

	private static String iso(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	private static Date parseIso(String s) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.parse(s);
	}

	/** Scheme, host and port for hrefs: the Host header's name with the port this server is on. */
	private String host(HttpExchange ex) {
		String name = ex.getRequestHeaders().getFirst("Host");
		name = name == null ? "127.0.0.1" : name.replaceAll(":\\d+$", "");
		return "http://" + name + ":" + ex.getLocalAddress().getPort();
	}

	private static String decode(String path) throws UnsupportedEncodingException {
		return URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
	}

	private static String encode(String path) throws UnsupportedEncodingException {
		String[] segments = path.split("/", -1);
		for (int i = 0; i < segments.length; i++) {
			segments[i] = URLEncoder.encode(segments[i], "UTF-8").replace("+", "%20").replace("%40", "@");
		}
		return String.join("/", segments);
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Document parse(byte[] body) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}
}
