/*
 * Stand-in for the remote archive server (another product, not available here) that the transfer
 * adapters (web/transfer/adapter/HTTPTransferAdapter) post to. It speaks the same wire contract for
 * real: multipart/form-data POSTs with a "command" part, read back into the project's own payload
 * classes by PayloadParameterParser, and answers in X-Result headers (ACK, or NACK with X-Message),
 * with the check command's body written by PayloadResultSerializer. It keeps everything in memory
 * and the message files in a temporary folder. Jetty serves it, as it sends header names in the
 * exact case the client looks them up by.
 *
 * It serves the entry path /service, the program's default for its archive server.
 *
 * Start: java -cp "target/classes:target/lib/*" com.fenmeto.everymail.journal.archive.ArchiveServerStandIn
 *            <port> <username> <password> [domain,domain,...] [system-messages.xml]
 */
package com.fenmeto.everymail.journal.archive;

import com.fenmeto.everymail.journal.payload.interfaces.IPayload;
import com.fenmeto.everymail.journal.payload.interfaces.IPayloadParameter;
import com.fenmeto.everymail.journal.payload.interfaces.IResultHeader;
import com.fenmeto.everymail.journal.payload.payload.AuthPayload;
import com.fenmeto.everymail.journal.payload.payload.CheckPayload;
import com.fenmeto.everymail.journal.payload.payload.ContactPayload;
import com.fenmeto.everymail.journal.payload.payload.DomainPayload;
import com.fenmeto.everymail.journal.payload.payload.DuplicatePayload;
import com.fenmeto.everymail.journal.payload.payload.IndexPayload;
import com.fenmeto.everymail.journal.payload.payload.TransferPayload;
import com.fenmeto.everymail.journal.payload.payload.UserPayload;
import com.fenmeto.everymail.journal.payload.payload.parameter.PayloadParameter;
import com.fenmeto.everymail.journal.payload.payload.result.SystemMessageResult;
import com.fenmeto.everymail.journal.payload.payload.result.SystemMessageResults;
import com.fenmeto.everymail.journal.payload.util.PayloadParameterParser;
import com.fenmeto.everymail.journal.payload.util.PayloadResultSerializer;
import com.fenmeto.util.ObjectUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.mail.BodyPart;
import javax.mail.internet.ContentDisposition;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.NullOutputStream;
import org.apache.log4j.Logger;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.server.nio.SelectChannelConnector;

/**
 * A small HTTP server playing the archive server for the transfer adapters.
 */
public class ArchiveServerStandIn
{
	private static final Logger logger = Logger.getLogger(ArchiveServerStandIn.class);

	/**
	 * The one path served, the entry the program gives a new archive server; others get 404.
	 */
	public static final String ENTRY = "/service";

	/** An archive user (or distribution list). */
	public static class User
	{
		public String name;
		public boolean active;
		public boolean distributionList;
		public Collection<String> aliases = new ArrayList<String>();
		public Collection<String> members = new ArrayList<String>();
	}

	/** A stored message. */
	public static class StoredMessage
	{
		public String remoteId;
		public String hash;
		public String messageId;
		public String subject;
		public Date dateRecorded = new Date();
		public Collection<String> recipients = new ArrayList<String>();
		public Collection<String> mailboxes = new ArrayList<String>();
	}

	private final String username;
	private final String password;
	private final List<String> domains;
	private final List<SystemMessageResult> systemMessages;
	private final Server server;
	private final SelectChannelConnector connector = new SelectChannelConnector();
	private final File storage;

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, List<ContactPayload>> contacts = new LinkedHashMap<String, List<ContactPayload>>();
	private final List<StoredMessage> messages = new ArrayList<StoredMessage>();

	/**
	 * @param port the port to listen on (0 picks a free one), on the loopback address.
	 * @param username the user name every request must carry.
	 * @param password its password.
	 * @param domains the domain list served to the domain command.
	 * @param systemMessages the system messages served to the check command.
	 */
	public ArchiveServerStandIn(int port, String username, String password, List<String> domains,
			Collection<SystemMessageResult> systemMessages) throws IOException
	{
		this.username = username;
		this.password = password;
		this.domains = new ArrayList<String>(domains);
		this.systemMessages = new ArrayList<SystemMessageResult>(systemMessages);
		this.storage = Files.createTempDirectory("archive-stand-in").toFile();
		this.connector.setHost(InetAddress.getLoopbackAddress().getHostAddress());
		this.connector.setPort(port);
		this.server = new Server();
		this.server.addConnector(connector);
		this.server.setHandler(new AbstractHandler() {
			@Override
			public void handle(String target, Request base, HttpServletRequest request, HttpServletResponse response) throws IOException
			{
				base.setHandled(true);
				ArchiveServerStandIn.this.handle(request, response);
			}
		});
	}

	public void start() throws Exception
	{
		server.start();
		logger.info("Archive server stand-in listening on port " + getPort() + ", storing messages in " + storage);
	}

	public void stop() throws Exception
	{
		server.stop();
		FileUtils.deleteQuietly(storage);
	}

	public int getPort()
	{
		return connector.getLocalPort();
	}

	public synchronized User getUser(String emailAddress)
	{
		return users.get(emailAddress.toLowerCase());
	}

	public synchronized List<ContactPayload> getContacts(String mailbox)
	{
		return contacts.get(mailbox.toLowerCase());
	}

	public synchronized StoredMessage getMessage(String remoteId)
	{
		for (StoredMessage message : messages)
			if (message.remoteId.equals(remoteId))
				return message;
		return null;
	}

	public synchronized int getMessageCount()
	{
		return messages.size();
	}

	/**
	 * GET answers 200 (the connection test). POST carries a command; any other method gets 405.
	 */
	private void handle(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		if (!ENTRY.equals(request.getRequestURI())) {
			response.setStatus(404);
		} else if ("GET".equals(request.getMethod())) {
			response.setStatus(200);
		} else if (!"POST".equals(request.getMethod())) {
			response.setStatus(405);
		} else {
			byte[] body = null;
			try {
				body = handleCommand(response, parse(request));
			} catch (Exception e) {
				logger.warn("Request refused", e);
				nack(response, "Bad request: " + e.getMessage());
			}
			response.setStatus(200);
			if (body != null) {
				response.setContentLength(body.length);
				response.getOutputStream().write(body);
			}
		}
	}

	/**
	 * Reads the multipart body into payload parameters: text parts as STRING, file parts saved
	 * into the storage folder as FILE. The command part comes back under the key "command".
	 */
	private List<IPayloadParameter> parse(HttpServletRequest request) throws Exception
	{
		String contentType = request.getContentType();
		byte[] data = IOUtils.toByteArray(request.getInputStream());
		MimeMultipart multipart = new MimeMultipart(new ByteArrayDataSource(data, contentType));
		List<IPayloadParameter> parameters = new LinkedList<IPayloadParameter>();

		for (int i = 0; i < multipart.getCount(); i++) {
			BodyPart part = multipart.getBodyPart(i);
			ContentDisposition disposition = new ContentDisposition(part.getHeader("Content-Disposition")[0]);
			PayloadParameter parameter = new PayloadParameter();
			parameter.setKey(disposition.getParameter("name"));
			InputStream in = part.getInputStream();
			try {
				if (disposition.getParameter("filename") != null) {
					File file = File.createTempFile("upload", ".gz", storage);
					FileUtils.copyInputStreamToFile(in, file);
					parameter.setType(IPayloadParameter.TYPE.FILE);
					parameter.setValue(file);
				} else {
					String charset = new ContentType(part.getContentType()).getParameter("charset");
					parameter.setType(IPayloadParameter.TYPE.STRING);
					parameter.setValue(IOUtils.toString(in, charset == null ? "US-ASCII" : charset));
				}
			} finally {
				in.close();
			}
			parameters.add(parameter);
		}
		return parameters;
	}

	/**
	 * Builds the payload named by the command from the parameters, checks its credentials, and
	 * carries the command out. Returns the response body, if any.
	 */
	private synchronized byte[] handleCommand(HttpServletResponse response, List<IPayloadParameter> parameters) throws Exception
	{
		String command = null;
		for (IPayloadParameter parameter : parameters)
			if ("command".equals(parameter.getKey()))
				command = parameter.getValueAsString();

		AuthPayload payload = newPayload(command);
		if (payload == null) {
			nack(response, "Unknown command [" + command + "]");
			return null;
		}
		PayloadParameterParser.setFields(payload, asFields(payload, parameters));

		if (!username.equals(payload.getUsername()) || !password.equals(payload.getPassword())) {
			nack(response, "Authentication failed for user [" + payload.getUsername() + "]");
			return null;
		}

		if (payload instanceof UserPayload)
			user(response, (UserPayload) payload);
		else if (payload instanceof ContactPayload)
			contact(response, (ContactPayload) payload);
		else if (payload instanceof DomainPayload) {
			ack(response);
			response.setHeader(IResultHeader.HEADER_RESULT_DOMAIN_LIST, join(domains));
		}
		else if (payload instanceof DuplicatePayload)
			duplicate(response, (DuplicatePayload) payload);
		else if (payload instanceof IndexPayload)
			index(response, (IndexPayload) payload);
		else if (payload instanceof TransferPayload)
			transfer(response, (TransferPayload) payload);
		else if (payload instanceof CheckPayload)
			return check(response, (CheckPayload) payload);
		else
			ack(response);
		return null;
	}

	private static AuthPayload newPayload(String command)
	{
		if (IPayload.COMMAND_AUTH.equals(command))
			return new AuthPayload();
		if (IPayload.COMMAND_USER.equals(command))
			return new UserPayload();
		if (IPayload.COMMAND_CONTACT.equals(command))
			return new ContactPayload();
		if (IPayload.COMMAND_DOMAIN.equals(command))
			return new DomainPayload();
		if (IPayload.COMMAND_DUPLICATE.equals(command))
			return new DuplicatePayload();
		if (IPayload.COMMAND_INDEX.equals(command))
			return new IndexPayload();
		if (IPayload.COMMAND_CHECK.equals(command))
			return new CheckPayload();
		if (TransferPayload.COMMAND_TRANSFER.equals(command))
			return new TransferPayload();
		return null;
	}

	/**
	 * Drops the command part, and gives the first value of a collection field as a collection, so
	 * that a single alias or recipient also lands in its collection field; the parser adds the
	 * repeated values to it.
	 */
	private static List<IPayloadParameter> asFields(IPayload payload, List<IPayloadParameter> parameters)
	{
		List<IPayloadParameter> fields = new LinkedList<IPayloadParameter>();
		List<String> seen = new ArrayList<String>();
		for (IPayloadParameter parameter : parameters) {
			if ("command".equals(parameter.getKey()))
				continue;
			Field field = ObjectUtility.getFieldSafe(payload, parameter.getKey());
			if (field != null && Collection.class.isAssignableFrom(field.getType()) && !seen.contains(parameter.getKey())) {
				List<Object> values = new LinkedList<Object>();
				values.add(parameter.getValue());
				PayloadParameter collection = new PayloadParameter();
				collection.setKey(parameter.getKey());
				collection.setType(IPayloadParameter.TYPE.COLLECTION);
				collection.setValue(values);
				parameter = collection;
			}
			seen.add(parameter.getKey());
			fields.add(parameter);
		}
		return fields;
	}

	private void user(HttpServletResponse response, UserPayload payload)
	{
		if (payload.getEmailAddress() == null) {
			nack(response, "User has no e-mail address");
			return;
		}
		User user = new User();
		user.name = payload.getName();
		user.active = payload.isActivate();
		user.distributionList = payload.isDistributionList();
		if (payload.getAliases() != null)
			user.aliases.addAll(payload.getAliases());
		if (payload.getMembers() != null)
			user.members.addAll(payload.getMembers());
		users.put(payload.getEmailAddress().toLowerCase(), user);
		ack(response);
	}

	private void contact(HttpServletResponse response, ContactPayload payload)
	{
		if (payload.getMailbox() == null) {
			nack(response, "Contact has no mailbox");
			return;
		}
		String mailbox = payload.getMailbox().toLowerCase();
		if (!contacts.containsKey(mailbox))
			contacts.put(mailbox, new ArrayList<ContactPayload>());
		contacts.get(mailbox).add(payload);
		ack(response);
	}

	/**
	 * A duplicate has the same hash and message id (either one, for a weak check).
	 */
	private StoredMessage findDuplicate(String hash, String messageId, boolean weak)
	{
		for (StoredMessage message : messages) {
			boolean sameHash = message.hash != null && message.hash.equals(hash);
			boolean sameId = message.messageId != null && message.messageId.equals(messageId);
			if (weak ? sameHash || sameId : sameHash && sameId)
				return message;
		}
		return null;
	}

	private void duplicate(HttpServletResponse response, DuplicatePayload payload)
	{
		StoredMessage stored = findDuplicate(payload.getHash(), payload.getMessageId(), payload.isWeakCheck());
		ack(response);
		answerDuplicate(response, stored);
	}

	private void answerDuplicate(HttpServletResponse response, StoredMessage stored)
	{
		response.setHeader(IResultHeader.HEADER_RESULT_DUPLICATE, String.valueOf(stored != null));
		if (stored != null) {
			response.setHeader(IResultHeader.HEADER_RESULT_MESSAGE_ID, stored.remoteId);
			response.setHeader(IResultHeader.HEADER_RESULT_HASH, stored.hash);
			synchronized (IResultHeader.DATE_FORMAT) {
				response.setHeader(IResultHeader.HEADER_RESULT_DATE, IResultHeader.DATE_FORMAT.format(stored.dateRecorded));
			}
		}
	}

	private void index(HttpServletResponse response, IndexPayload payload)
	{
		StoredMessage stored = payload.getMessageId() != null ? getMessage(payload.getMessageId())
			: findDuplicate(payload.getHash(), payload.getMessageIdHeader(), false);
		if (stored == null) {
			nack(response, "No message with id [" + payload.getMessageId() + "]");
			return;
		}
		if (payload.getRecipients() != null)
			for (String recipient : payload.getRecipients())
				if (!stored.recipients.contains(recipient))
					stored.recipients.add(recipient);
		if (payload.getMailboxAddress() != null && !stored.mailboxes.contains(payload.getMailboxAddress()))
			stored.mailboxes.add(payload.getMailboxAddress());
		ack(response);
	}

	/**
	 * Stores the message file under a new remote id, unless the archive already holds it, in which
	 * case the answer is a duplicate. The file must be a readable gzip file when marked compressed.
	 */
	private void transfer(HttpServletResponse response, TransferPayload payload) throws IOException
	{
		File file = payload.getFile();
		if (file == null || payload.getHash() == null) {
			nack(response, "Transfer without message file or hash");
			return;
		}
		StoredMessage stored = findDuplicate(payload.getHash(), payload.getMessageId(), false);
		if (stored != null) {
			file.delete();
			ack(response);
			answerDuplicate(response, stored);
			return;
		}
		if (payload.isCompressed()) {
			InputStream in = null;
			try {
				in = new GZIPInputStream(new FileInputStream(file));
				IOUtils.copy(in, new NullOutputStream());
			} catch (IOException e) {
				file.delete();
				nack(response, "Message file is not gzip compressed: " + e.getMessage());
				return;
			} finally {
				IOUtils.closeQuietly(in);
			}
		}
		stored = new StoredMessage();
		stored.remoteId = String.valueOf(messages.size() + 1);
		stored.hash = payload.getHash();
		stored.messageId = payload.getMessageId();
		stored.subject = payload.getSubject();
		if (payload.getEnvelopeRecipients() != null)
			stored.recipients.addAll(payload.getEnvelopeRecipients());
		if (payload.getMailbox() != null)
			stored.mailboxes.add(payload.getMailbox());
		messages.add(stored);
		ack(response);
		response.setHeader(IResultHeader.HEADER_RESULT_MESSAGE_ID, stored.remoteId);
	}

	/**
	 * Answers the system messages whose id is above the client's highest one, as a streamed body.
	 */
	private byte[] check(HttpServletResponse response, CheckPayload payload) throws IOException
	{
		int max = payload.getMaxSystemMessageId() == null ? Integer.MIN_VALUE : Integer.parseInt(payload.getMaxSystemMessageId());
		SystemMessageResults results = new SystemMessageResults();
		for (SystemMessageResult message : systemMessages)
			if (message.getId() > max)
				results.addResult(message);
		ack(response);
		response.setHeader(IResultHeader.HEADER_STREAM_RESULT, "true");
		return PayloadResultSerializer.toXml(results).getBytes("UTF-8");
	}

	private static void ack(HttpServletResponse response)
	{
		response.setHeader(IResultHeader.HEADER_RESULT, IResultHeader.ACK);
	}

	private static void nack(HttpServletResponse response, String message)
	{
		response.setHeader(IResultHeader.HEADER_RESULT, IResultHeader.NACK);
		response.setHeader(IResultHeader.HEADER_MESSAGE, message);
	}

	private static String join(List<String> values)
	{
		StringBuilder builder = new StringBuilder();
		for (String value : values)
			builder.append(builder.length() > 0 ? "," : "").append(value);
		return builder.toString();
	}

	/**
	 * Arguments: port, username, password, then optionally the comma-separated domain list and an
	 * XML file of system messages (a SystemMessageResults as PayloadResultSerializer writes it).
	 */
	public static void main(String[] args) throws Exception
	{
		if (args.length < 3) {
			System.err.println("usage: ArchiveServerStandIn <port> <username> <password> [domain,domain,...] [system-messages.xml]");
			System.exit(1);
		}
		List<String> domains = new ArrayList<String>();
		if (args.length > 3)
			for (String domain : args[3].split(","))
				if (domain.trim().length() > 0)
					domains.add(domain.trim());
		Collection<SystemMessageResult> messages = new ArrayList<SystemMessageResult>();
		if (args.length > 4) {
			SystemMessageResults results = (SystemMessageResults) PayloadResultSerializer.fromXml(new FileInputStream(args[4]));
			if (results.getResults() != null)
				messages.addAll(results.getResults());
		}
		new ArchiveServerStandIn(Integer.parseInt(args[0]), args[1], args[2], domains, messages).start();
	}
}
