/*
 * Holds the uploaded hotfix file that Struts fills from the multipart request.
 */
package com.fenmeto.everymail.journal.web.form;

import org.apache.struts.upload.FormFile;

/**
 * Carries an uploaded hotfix file.
 */
public class HotFixUploadForm extends BaseForm
{
	private static final long serialVersionUID = 893356381207750230L;

	private FormFile file;

	public FormFile getFile()
	{
		return file;
	}

	public void setFile(FormFile file)
	{
		this.file = file;
	}
}
