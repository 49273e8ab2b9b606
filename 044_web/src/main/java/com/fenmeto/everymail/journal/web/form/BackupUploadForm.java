/*
 * Holds the uploaded backup file that Struts fills from the multipart request.
 */
package com.fenmeto.everymail.journal.web.form;

import org.apache.struts.upload.FormFile;

/**
 * Carries an uploaded backup file.
 */
public class BackupUploadForm extends BaseForm
{
	private static final long serialVersionUID = 769341630462359316L;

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
