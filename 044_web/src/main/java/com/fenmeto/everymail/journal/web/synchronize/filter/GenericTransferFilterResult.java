/*
 * Holds one filter verdict: whether a message is transferred, an optional reason and a re-index
 * flag. The fields are mutable so later checks can overwrite an earlier verdict. The factories
 * build fresh instances, and both leave reIndex false.
 */
package com.fenmeto.everymail.journal.web.synchronize.filter;

import com.fenmeto.everymail.journal.web.interfaces.IMessageTransferFilterResult;

public class GenericTransferFilterResult implements IMessageTransferFilterResult
{
	private String reason;
	private boolean transfer;
	private boolean reIndex;

	@Override
	public String getReason()
	{
		return reason;
	}

	@Override
	public void setReason(String reason)
	{
		this.reason = reason;
	}

	@Override
	public boolean isTransfer()
	{
		return transfer;
	}

	@Override
	public void setTransfer(boolean transfer)
	{
		this.transfer = transfer;
	}

	@Override
	public boolean isReIndex() {
		return reIndex;
	}

	@Override
	public void setReIndex(boolean reIndex) {
		this.reIndex = reIndex;
	}

	public static final GenericTransferFilterResult Transfer()
	{
		GenericTransferFilterResult result = new GenericTransferFilterResult();
		result.setTransfer(true);
		return result;
	}
	
	/**
	 * Builds a negative verdict that carries the caller's reason, which may be null.
	 */
	public static final GenericTransferFilterResult DoNotTransfer(String reason)
	{
		GenericTransferFilterResult result = new GenericTransferFilterResult();
		result.setTransfer(false);
		result.setReason(reason);
		return result;
	}

}
