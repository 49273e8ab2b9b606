/*
 * Settable verdict on a message: whether to transfer it, whether to re-index it, and the reason.
 */
package com.fenmeto.everymail.journal.web.interfaces;

public interface IMessageTransferFilterResult
{
  public boolean isTransfer();
  public boolean isReIndex();
  public String getReason();
  public void setTransfer(boolean transfer);
  public void setReIndex(boolean reIndex);
  public void setReason(String reason);  
}
