/*
 * Stand-in for the SOAP binding of the maker's Exchange Web Services client library
 * (com.fenmeto.ews.model), which is not in the sources; no Exchange server can be had here either.
 * Written from its callers. Instead of a SOAP endpoint it opens a mail store held in a folder on
 * this machine, in the layout the WebDAV stand-in (stubs/.../exchange/WebDavExchangeStandIn.java)
 * serves:
 *   <store>/users.properties                    the logins the store accepts: <user>=<password>
 *   <store>/<mailbox>/                          one folder per mailbox (user name or e-mail address)
 *   <store>/<mailbox>/<folder path>/<id>.eml    one message: its raw RFC822 bytes
 *   <store>/<mailbox>/Contacts/<id>.properties  one contact (keys: see EwsFolderService)
 *
 * Finding the store: the host the code gives the binding (the mail server's host) names the store
 * folder as a file: URL, e.g. file:/var/mailstore. Port, security, EWS path and NT domain are
 * taken by the constructor and dropped. Any other host gets a RemoteException from every call, as no Exchange server is reached.
 */
package com.fenmeto.ews.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.rmi.RemoteException;
import java.util.Properties;

/**
 * The login and address of one mailbox server. Each call of EwsFolderService checks the login
 * afresh against the store's users.properties: the user name matches case-insensitively, and a
 * "DOMAIN\" prefix is ignored, as the WebDAV stand-in does.
 */
public class ExchangeWebServiceBinding {

	private static final String USERS = "users.properties";

	private final String username;
	private final String password;
	private final String host;

	/**
	 * Security, EWS path, NT domain and port address an Exchange server; the store needs none of
	 * them.
	 */
	public ExchangeWebServiceBinding(String username, String password, boolean secure, String ewsPath, String host,
			String ntDomain, int port) {
		this.username = username;
		this.password = password;
		this.host = host;
	}

	/**
	 * Holds nothing open, so there is nothing to release.
	 */
	public void disconnect() throws RemoteException {
	}

	/**
	 * The store folder named by the host.
	 */
	File getStore() throws RemoteException {
		File store = null;
		try {
			if (host != null && host.startsWith("file:")) {
				store = new File(new URI(host));
			}
		} catch (Exception e) {
			throw new RemoteException("Invalid store URL [" + host + "]", e);
		}
		if (store == null || !store.isDirectory()) {
			throw new RemoteException("No mail store at [" + host + "]");
		}
		return store;
	}

	/**
	 * True when the store's users.properties holds this login.
	 */
	boolean isAccepted() throws RemoteException {
		Properties users = new Properties();
		File file = new File(getStore(), USERS);
		if (file.isFile()) {
			try {
				InputStream in = new FileInputStream(file);
				try {
					users.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				throw new RemoteException("Cannot read [" + file + "]", e);
			}
		}
		if (username == null || password == null) {
			return false;
		}
		String name = username.substring(username.lastIndexOf('\\') + 1);
		for (String user : users.stringPropertyNames()) {
			if (user.equalsIgnoreCase(name) && password.equals(users.getProperty(user))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The folder of a mailbox, named as the mailbox with its leading and trailing slashes cut; no
	 * mailbox is the login user's own, as in Exchange (the user name after any DOMAIN\). It
	 * fails like a refused call when the login is not accepted, and when the mailbox has no folder.
	 */
	File getMailbox(String mailbox) throws RemoteException {
		if (!isAccepted()) {
			throw new RemoteException("401 Unauthorized: login [" + username + "] refused");
		}
		String name = mailbox == null ? username.substring(username.lastIndexOf('\\') + 1) : mailbox.replaceAll("^/+|/+$", "");
		File dir = new File(getStore(), name);
		if (name.length() == 0 || name.contains("/") || name.equals("..") || !dir.isDirectory()) {
			throw new RemoteException("No mailbox [" + mailbox + "]");
		}
		return dir;
	}

	/**
	 * The file or folder of an id (its path below the mailbox folder), or null when there is none
	 * inside the mailbox.
	 */
	static File resolve(File mailboxDir, String id) throws RemoteException {
		if (id == null) {
			return null;
		}
		try {
			File file = new File(mailboxDir, id).getCanonicalFile();
			return file.exists() && idOf(mailboxDir, file) != null ? file : null;
		} catch (IOException e) {
			throw new RemoteException("Invalid id [" + id + "]", e);
		}
	}

	/**
	 * The id of a file or folder of a mailbox: its path below the mailbox folder, starting with "/";
	 * the mailbox folder itself is "/". Null for a file outside the mailbox.
	 */
	static String idOf(File mailboxDir, File file) throws IOException {
		String root = mailboxDir.getCanonicalPath();
		String path = file.getCanonicalPath();
		if (path.equals(root)) {
			return "/";
		}
		return path.startsWith(root + File.separator) ? path.substring(root.length()).replace(File.separatorChar, '/') : null;
	}
}
