package com.fenmeto.everymail.journal.web.interfaces;

/**
 * The bandwidth a transfer may use.
 */
public interface ITransferRate
{
  /**
   * @return the bit rate: 0 means nothing is sent, below 0 means unthrottled.
   */
  public long getBitRate();
}
