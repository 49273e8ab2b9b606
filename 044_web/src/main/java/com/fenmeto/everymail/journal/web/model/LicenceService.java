package com.fenmeto.everymail.journal.web.model;

import com.fenmeto.everymail.journal.config.LicenceKeys;
import com.fenmeto.everymail.journal.web.domain.Licence;
import com.fenmeto.everymail.journal.web.util.HibernateUtils;
import com.fenmeto.util.StringUtility;

import java.util.HashSet;
import java.util.Set;

import org.hibernate.Query;
import org.hibernate.Session;

public class LicenceService extends ServiceBase {

	/**
	 * Digits are excluded from generated keys.
	 */
	private final static char [] IGNORED = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
	
	/**
	 * Generates a new random (but not necessarily unique) key of 25 characters. The key
	 * is represented in alpha only (no numerics)
	 * 
	 * @return
	 * 			The generated key, chunked in blocks of 5
	 */
	public String generateLicenceKey() {
		return generateLicenceKey(25);
	}
	
	/**
	 * Generates a new random (but not necessarily unique) key that is the size of sizeOfKey. The key
	 * is represented in alpha only (no numerics)
	 * 
	 * @param sizeOfKey
	 * 			The number of characters in the key
	 * @return
	 * 			The generated key, chunked in blocks of 5
	 */
	public String generateLicenceKey(int sizeOfKey) {
		
		String key = StringUtility.makeRandomTextOnlyString(sizeOfKey, IGNORED);
		key = key.toUpperCase();

		StringBuffer buffer = new StringBuffer();
		
		// Chunk up in blocks of 5
		char [] chars = key.toCharArray();
		for (int i=0; i < chars.length; i++) {
			
			// A dash goes before every fifth character except the last one. 25 characters give
			// five blocks, 29 characters in all. With 26 characters the extra one joins the last
			// block, as in XXXXX-XXXXX-XXXXX-XXXXX-XXXXXX.
			if ((i % 5) == 0 && i > 0 && i < chars.length - 1) {
				buffer.append("-");
			}
			
			buffer.append(chars[i]);
		}

		return buffer.toString();
	}
	
	/**
	 * Generates a key set of unique random values by the amount given.  Keys
	 * are generated until the given number of distinct keys has been reached.
	 * 
	 * @param numKeys
	 * 				The number of key to generate
	 * @return
	 * 				An array with the random keys
	 */
	public String [] generateUniqueKeySet(int numKeys) {
		return generateUniqueKeySet(numKeys, 25);
	}
	
	/**
	 * Generates a key set of unique random values by the amount given.  Keys
	 * are generated until the given number of distinct keys has been reached.
	 * 
	 * @param numKeys
	 * 				The number of key to generate
	 * @param sizeOfKey
	 * 				The size of the key to generate as indicated by {@link #generateLicenceKey(int)}
	 * @return
	 * 				An array with the random keys
	 */
	public String [] generateUniqueKeySet(int numKeys, int sizeOfKey) {
		
		Set<String> keys = new HashSet<String>();
		String key = null;
		
		// Duplicates are simply generated again. If fewer distinct keys can exist than numKeys,
		// the loop never ends. A numKeys of zero or less gives an empty array.
		for (;;) {
			if (keys.size() >= numKeys) break;
			key = generateLicenceKey(sizeOfKey);
			keys.add(key);
		}
		
		// The array follows HashSet order, not the order the keys were generated in.
		return keys.toArray(new String [keys.size()]);
	}
	
	/**
	 * Determines if the key given is indeed a Licence key.
	 * <p>
	 * By checking this beforehand, it saves on the database call if required.
	 * 
	 * @param key
	 * 			The key to check for
	 * @return
	 * 			<code>Boolean</code> True if the key appears to be formatted properly, otherwise
	 * 			false
	 * @see #isEvalKey(String)
	 */
	public boolean isLicenceKey(String key) {
		return LicenceKeys.isLicenceKey(key);
	}
	
	/**
	 * Determines if the key given is indeed an Evaluation key.
	 * <p>
	 * By checking this beforehand, it saves on the database call if required.
	 * 
	 * @param key
	 * 			The key to check for
	 * @return
	 * 			<code>Boolean</code> True if the key appears to be formatted properly, otherwise
	 * 			false
	 * @see #isLicenceKey(String)
	 */
	public boolean isEvalKey(String key) {
		return LicenceKeys.isEvalKey(key);
	}
	
	/**
	 * Loads the licence singleton from the database
	 * 
	 * @param session
	 * 			The Hibernate Session
	 * @return
	 * 			Returns <code>Null</code> if not available, or the Singleton object 
	 */
	public Licence loadLicence(Session session) {
		
		Licence licence = null;
		String hql = "from Licence a";
		
		Query query = session.createQuery(hql);
		
		licence = (Licence) HibernateUtils.getUniqueResult(query);
		return licence;
	}
	
}
