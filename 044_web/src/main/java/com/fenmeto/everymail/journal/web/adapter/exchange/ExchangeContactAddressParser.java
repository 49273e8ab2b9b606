/*
 * Turns a contact's address data and address type into a bare SMTP address string through
 * getSMTPAddress, and only the SMTP type yields one. The private helpers check an address with
 * JavaMail and split an X500 string into ordered attribute pairs.
 */
package com.fenmeto.everymail.journal.web.adapter.exchange;

import com.fenmeto.everymail.journal.web.interfaces.IContactAddressParser;
import com.fenmeto.mail.MailUtility;
import com.fenmeto.util.EmptyUtil;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.log4j.Logger;

public class ExchangeContactAddressParser implements IContactAddressParser {
	private static Logger logger = Logger.getLogger(ExchangeContactAddressParser.class);
	
	@Override
	public String getSMTPAddress(String data, String type) throws Exception {
		String address = null;
		if(!EmptyUtil.isEmpty(data) && !EmptyUtil.isEmpty(type)) {
			// Trimming and uppercasing lets a type such as " smtp " select the SMTP branch; null
			// is returned for empty input, for EX, for any other type, and when no address can be
			// built.
			type = type.trim().toUpperCase();
			if(type.equals("SMTP")) {
				InternetAddress iAddr = getValidEmailAddress(data);
				if(iAddr!=null) address = iAddr.getAddress();
			} else if(type.equals("EX")) {
				// X500 addresses are not resolved to an SMTP address
			}
		}
		return address;
	}
	
	private boolean validEmailAddress(String addr) {
		boolean valid = false;
		try {
			if(!EmptyUtil.isEmpty(addr)) {
				@SuppressWarnings("unused")
				InternetAddress[] tests = InternetAddress.parse(addr);
				valid = true;
			}
		} catch(Exception e) {
			//fail swallow
		}
		return valid;
	}
	
	private InternetAddress getValidEmailAddress(String addr) {
		InternetAddress iAddr = null;
		try {
			// An AddressException is caught here, so a rejected address makes getSMTPAddress
			// return null instead of throwing.
			iAddr = MailUtility.toInternetAddress(addr,false);
		} catch(AddressException e) {
			//eat
		}
		return iAddr;
	}
	
	private Map<String,String> parseX500(String address) throws UnsupportedEncodingException {
		Map<String,String> data = null;
		if(!EmptyUtil.isEmpty(address)) {
			data = new LinkedHashMap<String,String>();
			// The regex escapes the plus, so the split is on the literal text +20:
			// o=Org+20cn=Recipients gives o→Org then cn→Recipients in insertion order. A later
			// duplicate key replaces the earlier value, and a piece without exactly one = is
			// logged and left out.
			String[] items = address.split("\\+20");
			String[] pair = null;
			if(!EmptyUtil.isEmpty(items)) {
				for(int i=0;i<items.length;i++) {
					pair = items[i].split("=");
					if(pair!=null && pair.length==2) {
						data.put(pair[0], pair[1]);
					} else {
						logger.warn(new StringBuilder("Unable to locate item pair from X500 address [")
						.append(address).append("], within the section [").append(items[i])
						.append("] during contact synchronization").toString());
					}
				}
				return data;
			}
		}
		return data;
	}
}
