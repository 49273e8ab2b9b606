/*
 * Maps a mail server or server type to an IMailStoreFlavor, creating flavors by reflection from
 * the type's class name. One instance per type name is cached behind a synchronized lookup. A
 * missing server, a missing type or any creation failure falls back to a shared
 * Exchange2003Flavor.
 */
package com.fenmeto.everymail.journal.web.flavor;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.web.interfaces.IMailServer;
import com.fenmeto.everymail.journal.web.interfaces.IMailServerType;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreFlavor;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Creates and caches the IMailStoreFlavor for a mail server type.
 *
 */
public class FlavorFactory {
	
	private final static Logger logger = Logger.getLogger(FlavorFactory.class);
	
	private final static FlavorFactory instance = new FlavorFactory(); 
	/**
	 * Shared fallback for null input and failed creation; one instance for every such caller.
	 */
	private final IMailStoreFlavor DEFAULT_FLAVOR = new Exchange2003Flavor();
	
	private Map<String, IMailStoreFlavor> flavors = new HashMap<String, IMailStoreFlavor>();	
	
	public final static FlavorFactory getInstance() { 
		return instance;
	}
	
	public IMailStoreFlavor getFlavor(IMailServerType type) { 
		if( type == null ) {
			return DEFAULT_FLAVOR;
		}
		IMailStoreFlavor flavor = null;
		try {
			// Failures are not cached, so the same type is retried on its next call.
			flavor = getFlavor(type.getType(), type.getFlavorClass());
		} catch (Exception e) {
			// Covers unknown classes, classes without an accessible no-arg constructor and,
			// through the cast below, classes that do not implement IMailStoreFlavor.
			ErrorHandler.handleError(e, "Failed to create mail server flavor [" + type.getFlavorClass() + 
					"].  Using default [" + DEFAULT_FLAVOR.getClass() + "]");
			flavor = DEFAULT_FLAVOR;
		}
		return flavor;
	}
	
	public IMailStoreFlavor getFlavor(IMailServer server) {
		IMailStoreFlavor flavor = null;
		
		if( server != null && server.getMailServerType() != null ) { 
			flavor = this.getFlavor(server.getMailServerType());
		} else {
			flavor = DEFAULT_FLAVOR;
			logger.warn("MailServer not set. Using default flavor of [" + flavor.getName() + "]");
		}
		
		return flavor;

	}
	
	private synchronized IMailStoreFlavor getFlavor(String name, String flavorClass) throws InstantiationException, IllegalAccessException, ClassNotFoundException { 
		// Keyed by type name, not class: once a name is cached, any flavorClass passed with that
		// name later is not read.
		IMailStoreFlavor flavor = flavors.get(name);
		if( flavor == null ) {
			// Needs a public no-arg constructor; the single instance is then shared by every
			// caller asking for this name.
			flavor = (IMailStoreFlavor)Class.forName(flavorClass).newInstance();
			flavors.put(name, flavor);
		}
		return flavor;
	}
	
}
