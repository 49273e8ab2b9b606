package com.fenmeto.everymail.journal.web.form;

/**
 * Carries the licence or evaluation key typed on the licence page.
 */
public class LicenceForm extends BaseForm
{
	private static final long serialVersionUID = 512662138669470759L;

	private String licenceKey;

	public String getLicenceKey()
	{
		return licenceKey;
	}

	public void setLicenceKey(String licenceKey)
	{
		this.licenceKey = licenceKey;
	}
}
