package com.fenmeto.everymail.journal.web.domain;

import com.fenmeto.everymail.journal.domain.DomainObject;
import com.fenmeto.everymail.journal.web.interfaces.ITransferRate;

/**
 * A named transfer speed that the hours of a transfer schedule point at.
 */
public class TransferRate extends DomainObject implements ITransferRate {

	private static final long serialVersionUID = 1861542371062736149L;

	private String label;

	/**
	 * Bits per second; below 0 means unthrottled, 0 means nothing is sent.
	 */
	private long bitRate;

	/**
	 * The pause between transfers, in milliseconds.
	 */
	private long load;

	public String getLabel() {
		return label;
	}

	public long getBitRate() {
		return bitRate;
	}

	public void setBitRate(long bitRate) {
		this.bitRate = bitRate;
	}

	public long getLoad() {
		return load;
	}

}
