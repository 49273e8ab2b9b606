package com.fenmeto.everymail.journal.payload.interfaces;

import java.io.File;

/**
 * A special payload for managing/processing file data objects.
 */
public interface IFilePayload
{
	/**
	 *@return flags whether the file is compressed.
	 */
	boolean isCompressed();

	/**
	 *@param file the file to set.
	 */
	public void setFile(File file);

	/**
	 * Disposes of the file after processing.
	 * @return whether the file was destroyed.
	 */
	public boolean destroy();	
	
	/**
	 *@return the file
	 */
	public File getFile();
	
}
