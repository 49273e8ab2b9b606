package com.fenmeto.everymail.journal.interfaces;

import com.fenmeto.everymail.journal.error.HotFixException;

import java.io.File;
import java.io.Serializable;

/**
 * Represents a fix that can be applied.  Implementers should be mindful
 * of what happens on application once versus multiple times.
 *
 */
public interface IHotFix extends Serializable {
	/**
	 * Prepares resources in order to be applied.
	 */
	public void init() throws HotFixException;

	/**
	 * Applies this HotFix.
	 *
	 * @param mock if true, then it will not actually commit in any
	 * way, but otherwise would be identical to a full HotFix
	 */
	public void apply(boolean mock) throws HotFixException;

	/**
	 * Close/clean up resources used by this HotFix
	 */
	public void close();

	/**
	 * Gets the human name of this HotFix.
	 *
	 * @return the human name of this HotFix.
	 */
	public String getHotFixName();

	/**
	 * Gets the (usually) unique identifier of this HotFix.
	 *
	 * @return the unique identifier
	 */
	public String getHotFixId();
	
	/**
	 * Sets the path of where the local files used in this 
	 * hot fix could reside.
	 * 
	 * @param localPath the path
	 */
	public void setLocalPath(File localPath);
	
	/**
	 * Records this hot fix or not
	 * 
	 * @return boolean to indicate whether or not to record the hotfix
	 */
	public boolean recordHotFix();
}
