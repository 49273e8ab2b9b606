/*
 * Stand-in for the folder service of the maker's Exchange Web Services client library
 * (com.fenmeto.ews.model), which is not in the sources: written from its callers, with only the
 * calls they make. Instead of sending GetFolder, FindFolder, FindItem, GetItem and DeleteItem to an
 * Exchange server, each call answers from the mail store folder that the binding opens (layout and
 * logins: see ExchangeWebServiceBinding), so the answers follow the folder's contents.
 *
 * Ids: the path of a folder or file below its mailbox folder, starting with "/": "/" is the mailbox
 * root, "/Inbox" the inbox, "/Inbox/42.eml" a message, "/Contacts/7.properties" a contact.
 * Folders are listed, and messages paged, in name order. The folder class is IPF.Contact for the
 * folder named Contacts and IPF.Note for every other.
 * A message's properties come from its header: From, Sender, To, Cc, Bcc (routing type SMTP),
 * Subject, Message-ID and Date (the file's last-modified time when there is none). ReceivedBy is the
 * mailbox, and Size is the file's length.
 * A contact's keys (all optional, as the WebDAV stand-in reads them): displayName, firstName,
 * lastName, jobTitle, company, email1, email2, email3, phone, fax, mobile, street, city, state,
 * postalCode, country. Its last-modified time is its file's.
 */
package com.fenmeto.ews.model;

import com.microsoft.schemas.exchange.services._2006.types.ArrayOfRecipientsType;
import com.microsoft.schemas.exchange.services._2006.types.BaseFolderType;
import com.microsoft.schemas.exchange.services._2006.types.ContactItemType;
import com.microsoft.schemas.exchange.services._2006.types.EmailAddressDictionaryEntryType;
import com.microsoft.schemas.exchange.services._2006.types.EmailAddressDictionaryType;
import com.microsoft.schemas.exchange.services._2006.types.EmailAddressType;
import com.microsoft.schemas.exchange.services._2006.types.FolderIdType;
import com.microsoft.schemas.exchange.services._2006.types.FolderType;
import com.microsoft.schemas.exchange.services._2006.types.ItemIdType;
import com.microsoft.schemas.exchange.services._2006.types.ItemType;
import com.microsoft.schemas.exchange.services._2006.types.MessageType;
import com.microsoft.schemas.exchange.services._2006.types.PhoneNumberDictionaryEntryType;
import com.microsoft.schemas.exchange.services._2006.types.PhoneNumberDictionaryType;
import com.microsoft.schemas.exchange.services._2006.types.PhoneNumberKeyType;
import com.microsoft.schemas.exchange.services._2006.types.PhysicalAddressDictionaryEntryType;
import com.microsoft.schemas.exchange.services._2006.types.PhysicalAddressDictionaryType;
import com.microsoft.schemas.exchange.services._2006.types.PhysicalAddressKeyType;
import com.microsoft.schemas.exchange.services._2006.types.SingleRecipientType;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Reads and deletes the folders, messages and contacts of the mailboxes of a store. Every call
 * throws RemoteException when the store refuses the binding's login, when the mailbox has no
 * folder, or when the folder or item asked for is not there.
 */
public class EwsFolderService {

	private static final String INBOX = "Inbox";
	private static final String CONTACTS = "Contacts";
	private static final String SMTP = "SMTP";
	private static final Session SESSION = Session.getInstance(new Properties());

	public EwsFolderService() {
	}

	/**
	 * The id of the inbox, or null when the store refuses the login.
	 */
	public String getInboxFolderId(ExchangeWebServiceBinding esb) throws RemoteException {
		return esb.isAccepted() ? "/" + INBOX : null;
	}

	public String getRootFolderId(ExchangeWebServiceBinding esb, String mailbox) throws RemoteException {
		esb.getMailbox(mailbox);
		return "/";
	}

	/**
	 * The mailbox's folder named Contacts (in any case); a mailbox without one has an empty one.
	 */
	public String getContactsFolderId(ExchangeWebServiceBinding esb, String mailbox) throws RemoteException {
		for (File dir : list(esb.getMailbox(mailbox), null)) {
			if (dir.getName().equalsIgnoreCase(CONTACTS)) {
				return "/" + dir.getName();
			}
		}
		return "/" + CONTACTS;
	}

	public FolderType getFolderById(ExchangeWebServiceBinding esb, String id, String mailbox) throws RemoteException {
		File mailboxDir = esb.getMailbox(mailbox);
		return folder(mailboxDir, folder(mailboxDir, id));
	}

	/**
	 * The folders directly under a folder.
	 */
	public List<BaseFolderType> getFolders(ExchangeWebServiceBinding esb, String mailbox, String parentId)
			throws RemoteException {
		File mailboxDir = esb.getMailbox(mailbox);
		List<BaseFolderType> folders = new ArrayList<BaseFolderType>();
		for (File dir : list(folder(mailboxDir, parentId), null)) {
			folders.add(folder(mailboxDir, dir));
		}
		return folders;
	}

	/**
	 * The messages of a folder from position start to position end, both counted from 0 and both
	 * included; positions past the last message are left out.
	 */
	public ItemType[] getMessageItems(ExchangeWebServiceBinding esb, String folderId, String mailbox, int start, int end)
			throws RemoteException {
		File mailboxDir = esb.getMailbox(mailbox);
		File[] messages = list(folder(mailboxDir, folderId), ".eml");
		List<ItemType> items = new ArrayList<ItemType>();
		for (int i = Math.max(start, 0); i <= end && i < messages.length; i++) {
			items.add(new ItemType(new ItemIdType(id(mailboxDir, messages[i]))));
		}
		return items.toArray(new ItemType[items.size()]);
	}

	/**
	 * The properties of one message, read from its header. The MIME content is read through
	 * getMimeContent, whatever includeMimeContent says.
	 */
	public MessageType getMessageItem(ExchangeWebServiceBinding esb, String mailbox, String itemId,
			boolean includeMimeContent) throws RemoteException {
		File mailboxDir = esb.getMailbox(mailbox);
		File file = item(mailboxDir, itemId, ".eml");
		try {
			MimeMessage m;
			InputStream in = new FileInputStream(file);
			try {
				m = new MimeMessage(SESSION, in);
			} finally {
				in.close();
			}
			MessageType message = new MessageType(new ItemIdType(id(mailboxDir, file)));
			Date sent = m.getSentDate();
			message.setDateTimeSent(calendar(sent != null ? sent : new Date(file.lastModified())));
			message.setSize((int) file.length());
			message.setSubject(m.getSubject());
			message.setInternetMessageId(m.getMessageID());
			message.setFrom(single(m, "From"));
			message.setSender(single(m, "Sender"));
			message.setReceivedBy(new SingleRecipientType(new EmailAddressType(mailboxDir.getName(), SMTP)));
			message.setToRecipients(recipients(m, "To"));
			message.setCcRecipients(recipients(m, "Cc"));
			message.setBccRecipients(recipients(m, "Bcc"));
			return message;
		} catch (IOException e) {
			throw new RemoteException("Cannot read item [" + itemId + "]", e);
		} catch (MessagingException e) {
			throw new RemoteException("Cannot parse item [" + itemId + "]", e);
		}
	}

	/**
	 * The raw RFC822 bytes of a message, or null when there is no such message.
	 */
	public InputStream getMimeContent(ExchangeWebServiceBinding esb, String mailbox, String itemId)
			throws RemoteException {
		File file = ExchangeWebServiceBinding.resolve(esb.getMailbox(mailbox), itemId);
		if (file == null || !file.isFile()) {
			return null;
		}
		try {
			return new FileInputStream(file);
		} catch (IOException e) {
			throw new RemoteException("Cannot read item [" + itemId + "]", e);
		}
	}

	public void deleteItem(ExchangeWebServiceBinding esb, String mailbox, String itemId) throws RemoteException {
		File file = item(esb.getMailbox(mailbox), itemId, "");
		if (!file.delete()) {
			throw new RemoteException("Cannot delete item [" + itemId + "]");
		}
	}

	/**
	 * The contacts of a contact folder; none when the folder is not there.
	 */
	public ContactItemType[] getContacts(ExchangeWebServiceBinding esb, String contactsFolderId, String mailbox)
			throws RemoteException {
		File mailboxDir = esb.getMailbox(mailbox);
		File dir = ExchangeWebServiceBinding.resolve(mailboxDir, contactsFolderId);
		List<ContactItemType> contacts = new ArrayList<ContactItemType>();
		if (dir != null && dir.isDirectory()) {
			for (File file : list(dir, ".properties")) {
				contacts.add(contact(mailboxDir, file));
			}
		}
		return contacts.toArray(new ContactItemType[contacts.size()]);
	}

	private ContactItemType contact(File mailboxDir, File file) throws RemoteException {
		Properties p = new Properties();
		try {
			InputStream in = new FileInputStream(file);
			try {
				p.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new RemoteException("Cannot read contact [" + file.getName() + "]", e);
		}
		ContactItemType contact = new ContactItemType(new ItemIdType(id(mailboxDir, file)));
		contact.setLastModifiedTime(calendar(new Date(file.lastModified())));
		contact.setDisplayName(value(p, "displayName"));
		contact.setGivenName(value(p, "firstName"));
		contact.setSurname(value(p, "lastName"));
		contact.setJobTitle(value(p, "jobTitle"));
		contact.setCompanyName(value(p, "company"));

		List<EmailAddressDictionaryEntryType> emails = new ArrayList<EmailAddressDictionaryEntryType>();
		for (int i = 1; i <= 3; i++) {
			if (value(p, "email" + i) != null) {
				emails.add(new EmailAddressDictionaryEntryType(value(p, "email" + i)));
			}
		}
		if (!emails.isEmpty()) {
			contact.setEmailAddresses(new EmailAddressDictionaryType(
					emails.toArray(new EmailAddressDictionaryEntryType[emails.size()])));
		}

		List<PhoneNumberDictionaryEntryType> phones = new ArrayList<PhoneNumberDictionaryEntryType>();
		String[] phoneKeys = { "phone", "fax", "mobile" };
		PhoneNumberKeyType[] phoneTypes = { PhoneNumberKeyType.BusinessPhone, PhoneNumberKeyType.BusinessFax,
				PhoneNumberKeyType.MobilePhone };
		for (int i = 0; i < phoneKeys.length; i++) {
			if (value(p, phoneKeys[i]) != null) {
				phones.add(new PhoneNumberDictionaryEntryType(phoneTypes[i], value(p, phoneKeys[i])));
			}
		}
		if (!phones.isEmpty()) {
			contact.setPhoneNumbers(new PhoneNumberDictionaryType(
					phones.toArray(new PhoneNumberDictionaryEntryType[phones.size()])));
		}

		PhysicalAddressDictionaryEntryType address = new PhysicalAddressDictionaryEntryType(
				PhysicalAddressKeyType.Business, value(p, "street"), value(p, "city"), value(p, "state"),
				value(p, "country"), value(p, "postalCode"));
		if (address.getStreet() != null || address.getCity() != null || address.getState() != null
				|| address.getCountryOrRegion() != null || address.getPostalCode() != null) {
			contact.setPhysicalAddresses(
					new PhysicalAddressDictionaryType(new PhysicalAddressDictionaryEntryType[] { address }));
		}
		return contact;
	}

	private FolderType folder(File mailboxDir, File dir) throws RemoteException {
		String id = id(mailboxDir, dir);
		String name = id.equals("/") ? mailboxDir.getName() : dir.getName();
		String folderClass = name.equalsIgnoreCase(CONTACTS) ? "IPF.Contact" : "IPF.Note";
		int count = list(dir, name.equalsIgnoreCase(CONTACTS) ? ".properties" : ".eml").length;
		return new FolderType(new FolderIdType(id), name, folderClass, count);
	}

	private File folder(File mailboxDir, String id) throws RemoteException {
		File dir = ExchangeWebServiceBinding.resolve(mailboxDir, id);
		if (dir == null || !dir.isDirectory()) {
			throw new RemoteException("No folder [" + id + "] in mailbox [" + mailboxDir.getName() + "]");
		}
		return dir;
	}

	private File item(File mailboxDir, String id, String suffix) throws RemoteException {
		File file = ExchangeWebServiceBinding.resolve(mailboxDir, id);
		if (file == null || !file.isFile() || !file.getName().endsWith(suffix)) {
			throw new RemoteException("No item [" + id + "] in mailbox [" + mailboxDir.getName() + "]");
		}
		return file;
	}

	private String id(File mailboxDir, File file) throws RemoteException {
		try {
			return ExchangeWebServiceBinding.idOf(mailboxDir, file);
		} catch (IOException e) {
			throw new RemoteException("Invalid path [" + file + "]", e);
		}
	}

	/**
	 * The folders (suffix null) or the files ending in suffix of a folder, in name order.
	 */
	private File[] list(File dir, final String suffix) {
		File[] files = dir.listFiles(new FileFilter() {
			public boolean accept(File f) {
				return suffix == null ? f.isDirectory() : f.isFile() && f.getName().endsWith(suffix);
			}
		});
		if (files == null) {
			return new File[0];
		}
		Arrays.sort(files);
		return files;
	}

	private SingleRecipientType single(MimeMessage m, String header) throws MessagingException {
		EmailAddressType[] addresses = addresses(m, header);
		return addresses == null || addresses.length == 0 ? null : new SingleRecipientType(addresses[0]);
	}

	private ArrayOfRecipientsType recipients(MimeMessage m, String header) throws MessagingException {
		EmailAddressType[] addresses = addresses(m, header);
		return addresses == null ? null : new ArrayOfRecipientsType(addresses);
	}

	/**
	 * The addresses of a header, or null when the message has no such header. A header that does
	 * not parse is served as one address holding its whole text.
	 */
	private EmailAddressType[] addresses(MimeMessage m, String header) throws MessagingException {
		String value = m.getHeader(header, ",");
		if (value == null) {
			return null;
		}
		try {
			InternetAddress[] parsed = InternetAddress.parseHeader(value, false);
			EmailAddressType[] addresses = new EmailAddressType[parsed.length];
			for (int i = 0; i < parsed.length; i++) {
				addresses[i] = new EmailAddressType(parsed[i].getAddress(), SMTP);
			}
			return addresses;
		} catch (AddressException e) {
			return new EmailAddressType[] { new EmailAddressType(value.trim(), SMTP) };
		}
	}

	private static String value(Properties p, String key) {
		String value = p.getProperty(key);
		return value == null || value.trim().length() == 0 ? null : value;
	}

	private static Calendar calendar(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}
}
