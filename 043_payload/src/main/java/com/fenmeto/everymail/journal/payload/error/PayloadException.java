/*
 * Carries an optional HTTP status next to the usual message and cause. Constructors taking
 * httpError store it after the super call; the rest keep the default. isHttpError() only compares
 * against -1, so check it before relying on getHttpError().
 */
package com.fenmeto.everymail.journal.payload.error;

/**
 * Base checked exception of the payload error handling, optionally carrying
 * an HTTP error code (-1 when none is set).
 */
public class PayloadException extends Exception
{
  private static final long serialVersionUID = -5592663296530649823L;
  /**
   * Package-private, so subclasses in this package see it; -1 is the sentinel meaning no code was
   * given.
   */
  int                       httpError        = -1;

  public PayloadException()
  {
    super();
  }

  public PayloadException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public PayloadException(String message)
  {
    super(message);
  }

  public PayloadException(Throwable cause)
  {
    super(cause);
  }

  /**
   * Only the code is set; message and cause stay null through the implicit super().
   */
  public PayloadException(int httpError)
  {
    this.httpError = httpError;
  }

  public PayloadException(String message, Throwable cause, int httpError)
  {
    super(message, cause);
    this.httpError = httpError;
  }

  public PayloadException(String message, int httpError)
  {
    super(message);
    this.httpError = httpError;
  }

  public PayloadException(Throwable cause, int httpError)
  {
    super(cause);
    this.httpError = httpError;
  }

  public int getHttpError()
  {
    return httpError;
  }

  public boolean isHttpError()
  {
    // Any value other than -1 counts, including 0 or negatives: new
    // PayloadException(0).isHttpError() is true.
    if (httpError != -1)
      return true;
    else
      return false;
  }

}
