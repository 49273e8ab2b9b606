/*
 * A PayloadException subtype that catch clauses can tell apart. Its eight constructors only pass
 * the message, cause and HTTP code through to the superclass and add no state of their own.
 */
package com.fenmeto.everymail.journal.payload.error;

public class NoSuchAdapterException extends PayloadException
{

  private static final long serialVersionUID = 6110496620907217606L;

  public NoSuchAdapterException()
  {
  }

  public NoSuchAdapterException(String message)
  {
    super(message);
  }

  public NoSuchAdapterException(Throwable cause)
  {
    super(cause);
  }

  public NoSuchAdapterException(String message, Throwable cause)
  {
    super(message, cause);
  }

  /**
   * With only a code, the message and cause stay null; a code of 404, for example, makes
   * isHttpError() true.
   */
  public NoSuchAdapterException(int httpError)
  {
    super(httpError);
  }

  public NoSuchAdapterException(String message, int httpError)
  {
    super(message, httpError);
  }

  public NoSuchAdapterException(String message, Throwable cause, int httpError)
  {
    super(message, cause, httpError);
  }

  public NoSuchAdapterException(Throwable cause, int httpError)
  {
    super(cause, httpError);
    
  }

}
