package com.fenmeto.everymail.journal.web.form;

import org.apache.struts.validator.ValidatorForm;

/**
 * Extends ValidatorForm directly, not BaseForm. yes starts true and is never reset.
 */
public class YesNoForm extends ValidatorForm {

	private static final long serialVersionUID = -5724866774572871813L;
	private boolean yes=true;

	/**
	 * @return the yes
	 */
	public boolean isYes()
	{
		return yes;
	}

	/**
	 * @param yes the yes to set
	 */
	public void setYes(boolean yes)
	{
		this.yes = yes;
	}

}
