/*
 * A PayloadException subtype for separate catching. Its eight constructors forward message, cause
 * and HTTP code unchanged to the superclass, so all behaviour, including the -1 default code,
 * comes from PayloadException.
 */
package com.fenmeto.everymail.journal.payload.error;

public class NoSuchPayloadException extends PayloadException
{

  private static final long serialVersionUID = 6110496620907217606L;

  /**
   * The no-argument form leaves httpError at -1, so isHttpError() reports false.
   */
  public NoSuchPayloadException()
  {
  }

  public NoSuchPayloadException(String message)
  {
    super(message);
  }

  public NoSuchPayloadException(Throwable cause)
  {
    super(cause);
  }

  public NoSuchPayloadException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public NoSuchPayloadException(int httpError)
  {
    super(httpError);
  }

  public NoSuchPayloadException(String message, int httpError)
  {
    super(message, httpError);
  }

  public NoSuchPayloadException(String message, Throwable cause, int httpError)
  {
    super(message, cause, httpError);
  }

  public NoSuchPayloadException(Throwable cause, int httpError)
  {
    super(cause, httpError);
    
  }

}
