/*
 * Tracks the processing state of one mail item: its message, its re-index job, the transfer item,
 * and flags for transfer, re-index, duplicate and lost. close releases the transfer item at most
 * once.
 */
package com.fenmeto.everymail.journal.web.bean;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.web.domain.Message;
import com.fenmeto.everymail.journal.web.domain.ReIndexJob;
import com.fenmeto.everymail.journal.web.interfaces.ITransferMailItem;

public class TransferStatus {
	private ReIndexJob reIndexJob;
	private Message message;
	private ITransferMailItem transferItem;
	private boolean transfer = false;
	private boolean reIndex = false;
	private boolean duplicate = false;
	private boolean lost;
	/**
	 * Guards close so that the transfer item is closed no more than once.
	 */
	private transient boolean closed = false;
	
	public Message getMessage() {
		return message;
	}
	
	public void setMessage(Message message) {
		this.message = message;
	}
	
	public ReIndexJob getReIndexJob() {
		return reIndexJob;
	}
	
	public void setReIndexJob(ReIndexJob reIndexJob) {
		this.reIndexJob = reIndexJob;
	}
	
	public boolean isTransfer() {
		return transfer;
	}
	
	public void setTransfer(boolean transfer) {
		this.transfer = transfer;
	}
	
	public boolean isReIndex() {
		return reIndex;
	}
	
	public void setReIndex(boolean reindex) {
		this.reIndex = reindex;
	}
	
	public ITransferMailItem getTransferItem() {
		return transferItem;
	}
	
	public void setTransferItem(ITransferMailItem transferItem) {
		this.transferItem = transferItem;
	}

	public boolean isDuplicate() {
		return duplicate;
	}

	public void setDuplicate(boolean duplicate) {
		this.duplicate = duplicate;
	}
	
	public boolean isLost() {
		return lost;
	}
	
	public void setLost(boolean lost) {
		this.lost = lost;
	}
	
	/**
	 * Synchronized together with the closed check, so concurrent or repeated calls close the item
	 * only once.
	 */
	public synchronized void close() {
		if (!closed) {
			if (transferItem != null) {
				try {
					transferItem.close();
				} catch (Exception e) {
					ErrorHandler.handleError(e, "Error closing mail transfer item");
				}
			}
			// Set even when closing failed, so a failed close is never retried.
			closed = true;			
		}
	}
}
