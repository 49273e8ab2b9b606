package com.fenmeto.everymail.journal.web.interfaces;

import com.fenmeto.everymail.journal.web.domain.Protocol;

/**
 * A remote server that messages, users, contacts and commands are transferred to over HTTP(S).
 */
public interface ITransferServer extends IHttpHost
{
  /**
   * Told of every successful (ACK) result the transfer adapter receives from the server.
   */
  public interface IResultProcessor
  {
    public void notifyResult(ITransferResult result);
  }

  /**
   * @return the full URL that requests are posted to.
   */
  public String getUrl();
  /**
   * @return the transfer protocol; its id ("HTTP"/"HTTPS") and the adapter class that speaks it.
   */
  public Protocol getProtocol();
  /**
   * @return the path on the server that requests go to.
   */
  public String getEntry();
  public boolean isUseProxy();
  public String getProxyHost();
  public int getProxyPort();
  public String getProxyUser();
  public String getProxyPass();
  /**
   * @return the processor to tell of results, or null when there is none.
   */
  public IResultProcessor maybeGetResultProcessor();
}
