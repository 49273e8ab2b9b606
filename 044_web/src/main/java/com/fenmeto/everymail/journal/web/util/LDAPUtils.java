package com.fenmeto.everymail.journal.web.util;

import com.fenmeto.everymail.journal.web.interfaces.IAuthenticator;
import com.fenmeto.everymail.journal.web.interfaces.ILdapHost;
import com.fenmeto.util.EmptyUtil;

import org.apache.log4j.Logger;

public class LDAPUtils {
	
	static Logger logger = Logger.getLogger(LDAPUtils.class);

	/**
	 * Converts a normal SMTP domain name into a DN format as required by most
	 * LDAP implementations. It does so by capitalizing <b>each</b> component
	 * of the domain and separating by a comma and prefixing by the label
	 * 'DC='. For example:
	 * 
	 * <pre>
	 *     mail.example.com -&gt; DC=MAIL,DC=EXAMPLE,DC=COM
	 * </pre>
	 * 
	 * @param domain A String containing the domain portion in standard format
	 * @return The DN representation of the specified domain as given above.
	 */
	public static String toDN(String domain) {
		// domain must not be null. split drops trailing empty parts, so "example.com." gives
		// DC=EXAMPLE,DC=COM. Inner empty parts are kept, so "a..b" gives DC=A,DC=,DC=B.
		domain = domain.toUpperCase();
		String[] domainParts = domain.split("[.]");
		boolean first = true;
		StringBuffer buf = new StringBuffer();
		for (String domPart : domainParts) {
			if (first) {
				buf.append("DC=");
				first = false;
			} else {
				buf.append(",DC=");
			}
			buf.append(domPart);
		}
		return buf.toString();
	}

	/**
	 * Obtains the Distinguished Name (DN) that should be used when binding
	 * to an LDAP host or authenticating a User for an LDAP host. This:
	 * 
	 * 1) Returns directly the DN attribute from the ILDAPHost if 
	 * non-empty, otherwise;
	 * 
	 * 2) Attempts to derive the DN from a normal domain if that 
	 * attribute on the ILDAPHost is non-empty, otherwise; <br>
	 * 
	 * 3) Attempts to derive the DN from the IAuthenticator domain 
	 * or username when provided in one of the following forms:
	 * 
	 * <pre>
	 * [domain]\[username]
	 * EITHER
	 * [username]@[domain]
	 * </pre>
	 * 
	 * <br>
	 * with the domain in each case expected to be a normal DNS qualified domain.<br>
	 * 
	 * If the host provides neither and no authenticator is given, a <b>warning</b>
	 * is placed in the logger similar to this:
	 * <pre>
	 *     No LDAP scope can be determined for host [host] and authenticator [authenticator]
	 * </pre>
	 * 
	 * If no valid DN can be derived, the empty String is returned.
	 * 
	 * @param host An instance of an ILDAPHost object
	 * @param authenticator An instance of an IAuthenticator object or NULL if not
	 * 		  applicable.
	 * @return A String representing the DN for binding as appropriately obtained
	 * 		   via the logic described above, or the empty String if none can be
	 * 		   derived.
	 */
	public static String getDN(ILdapHost host, IAuthenticator authenticator) {
		// Check for direct DN attribute
		if (host != null && !EmptyUtil.isEmpty(host.getDN())) {
			// The host's DN is returned verbatim, without case conversion. It takes precedence
			// over the host's domain.
			return host.getDN();
		} else if (host != null && !EmptyUtil.isEmpty(host.getDomain())) {
			return toDN(host.getDomain());
		} else {
			// Other option is to check the authenticator for a domain.  Or a
			// DNS-like username.
			if (authenticator != null) {
				String domain = authenticator.getDomain();
				// A domain set on the authenticator wins. The username is examined only when that
				// domain is empty.
				if (EmptyUtil.isEmpty(domain) && 
						!EmptyUtil.isEmpty(authenticator.getUsername())) {
					String username = authenticator.getUsername();
					if (!EmptyUtil.isEmpty(username) && username.indexOf("\\") > 0) {
						String[] usernameParts = authenticator.getUsername().split("\\\\");
						if (usernameParts.length == 2) {
							domain = usernameParts[0];
						}
					}
					if (EmptyUtil.isEmpty(domain) && !EmptyUtil.isEmpty(username) &&
							username.indexOf("@") > 0) {
						String[] usernameParts = authenticator.getUsername().split("@");
						if (usernameParts.length == 2) {
							domain = usernameParts[1];
						}
					}
				}
				if (!EmptyUtil.isEmpty(domain)) {
					return toDN(domain);
				} else {
					// With an authenticator present, an undeterminable domain returns "" silently.
					// The warning is logged only when no authenticator is given.
					return "";
				}

			} else {
				logger.warn("No LDAP scope can be determined for host [" + host + "] and authenticator [" + authenticator + "]");
				return "";
			}
		}
	}

}
