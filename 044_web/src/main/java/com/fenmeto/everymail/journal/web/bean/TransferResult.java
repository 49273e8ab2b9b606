/*
 * Carries the outcome of one message transfer: the OK, duplicate and re-index flags, a
 * fingerprint, the recorded date, string attributes, and a data file served as a stream.
 * Result(ok) builds an instance with only OK set. getInputStream is synchronized and closes any
 * stream it handed out earlier before it opens a new FileDeleteInputStream on the data file. A
 * reader must therefore finish with one stream before anyone calls getInputStream again.
 */
package com.fenmeto.everymail.journal.web.bean;

import com.fenmeto.everymail.journal.web.interfaces.ITransferResult;
import com.fenmeto.everymail.journal.web.io.FileDeleteInputStream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Map;

public class TransferResult implements ITransferResult {
	
	private boolean duplicate;
	private boolean reIndex;
	private boolean OK;
	private String fingerPrint;
	private Date dateRecorded;
	private InputStream inputStream;
	private File dataSource;
	private Map<String, String> attributes;
	
	/**
	 * @see com.fenmeto.everymail.journal.web.interfaces.ITransferResult#isDuplicate()
	 */
	public boolean isDuplicate() {
		return duplicate;
	}
	
	/**
	 * @param duplicate
	 *            The duplicate to set.
	 */
	public void setDuplicate(boolean duplicate) {
		this.duplicate = duplicate;
	}
	
	/**
	 * @see com.fenmeto.everymail.journal.web.interfaces.ITransferResult#getFingerPrint()
	 */
	public String getFingerPrint() {
		return fingerPrint;
	}
	
	/**
	 * @param fingerprint
	 *            The fingerPrint to set.
	 */
	public void setFingerPrint(String fingerprint) {
		this.fingerPrint = fingerprint;
	}
	
	/**
	 * @see com.fenmeto.everymail.journal.web.interfaces.ITransferResult#getDateRecorded()
	 */
	public Date getDateRecorded() {
		return dateRecorded;
	}
	
	/**
	 * @param dateRecorded
	 *            The dateRecorded to set.
	 */
	public void setDateRecorded(Date dateRecorded) {
		this.dateRecorded = dateRecorded;
	}
	
	/**
	 * @see com.fenmeto.everymail.journal.web.interfaces.ITransferResult#isOK()
	 */
	public boolean isOK() {
		return OK;
	}
	
	/**
	 * @param ok
	 *            The OK to set.
	 */
	public void setOK(boolean ok) {
		this.OK = ok;
	}
	
	public Map<String, String> getAttributes() {
		return attributes;
	}
	
	/**
	 * @param attributes
	 *            The attributes to set.
	 */
	public void setAttributes(Map<String, String> attributes) {
		this.attributes = attributes;
	}
	
	/**
	 * @see com.fenmeto.everymail.journal.web.interfaces.ITransferResult#getAttribute(java.lang.String)
	 */
	public String getAttribute(String key) {
		// A null attribute map gives null for any key instead of throwing.
		return this.attributes == null ? null : this.attributes.get(key);
	}
	
	/**
	 * @see com.fenmeto.everymail.journal.web.interfaces.ITransferResult#isReIndex()
	 */
	public boolean isReIndex() {
		return reIndex;
	}
	
	/**
	 * @param reIndex
	 *            The reIndex to set.
	 */
	public void setReIndex(boolean reIndex) {
		this.reIndex = reIndex;
	}
	
	/**
	 * @see com.fenmeto.everymail.journal.web.interfaces.ITransferResult#getInputStream()
	 */
	public synchronized InputStream getInputStream() throws IOException {
		// Closing the earlier stream here means that a caller still reading it will fail; an
		// IOException from the close propagates and no new stream is opened.
		if (inputStream != null) {
			inputStream.close();
			inputStream = null;
		}
		// Returns null when no data file was set or the file no longer exists, for example when
		// setDataSource was never called.
		if (dataSource != null && dataSource.exists())
			inputStream = new FileDeleteInputStream(dataSource);
		return inputStream;
	}
	
	/**
	 * @param dataSource
	 *            The dataSource to set.
	 */
	public void setDataSource(File dataSource) {
		this.dataSource = dataSource;
		
	}
	
	/**
	 * Every field except OK keeps its default: false for the other flags and null for the objects.
	 */
	public static final TransferResult Result(boolean ok) {
		TransferResult result = new TransferResult();
		result.setOK(ok);
		return result;
	}
	
}
