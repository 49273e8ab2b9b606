package com.fenmeto.everymail.journal.web.interfaces;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * The outcome of one request to a transfer server.
 */
public interface ITransferResult
{
  public boolean isOK();
  public boolean isDuplicate();
  public boolean isReIndex();
  public String getFingerPrint();
  public Date getDateRecorded();
  /**
   * @return the value of the named response header (exact case), or null.
   */
  public String getAttribute(String key);
  /**
   * @return the streamed response body, or null when none was returned.
   */
  public InputStream getInputStream() throws IOException;
}
