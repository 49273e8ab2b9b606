/*
 * Names a mail server type and the flavor class to use for it. Both default to the Exchange 2003
 * flavor until the setters replace them.
 */
package com.fenmeto.everymail.journal.web.bean;

import com.fenmeto.everymail.journal.web.flavor.Exchange2003Flavor;
import com.fenmeto.everymail.journal.web.interfaces.IMailServerType;

public class SimpleMailStoreType implements IMailServerType {
	private String flavorClass; 
	private String type;

	public SimpleMailStoreType() {
		// Stores the flavor's class name as a string, not the Class object.
		this.flavorClass = Exchange2003Flavor.class.getName();
		this.type = "Exchange 2003";
	}

	public String getFlavorClass() {
		return flavorClass;
	};

	public String getType() {
		return type;
	};

	public void setFlavorClass(String flavorClass) {
		this.flavorClass = flavorClass;
	};

	public void setType(String type) {
		this.type = type;
	};
}
