package com.fenmeto.everymail.journal.web.form;

/**
 * This ActionForm is used with Maintenance by the web tier.
 * 
 */
public class MaintenanceForm extends BaseForm 
{
	
	private static final long serialVersionUID = 4728887019989101607L;
	private String key;

	/**
	 * @return the key
	 */
	public String getKey()
	{
		return key;
	}

	/**
	 * @param licenceKey the key to set
	 */
	public void setKey(String licenceKey)
	{
		// The bean property is key, from the accessors, despite the parameter name licenceKey.
		this.key = licenceKey;
	}
}
