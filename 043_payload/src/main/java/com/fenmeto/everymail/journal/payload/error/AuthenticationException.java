/*
 * A distinct PayloadException subtype that catch clauses can tell apart. Each constructor only
 * forwards to the matching superclass one. Forms without an httpError argument leave the code at
 * -1, so isHttpError() is false; the others store the given code.
 */
package com.fenmeto.everymail.journal.payload.error;

public class AuthenticationException extends PayloadException
{

  private static final long serialVersionUID = 4083187169298766949L;

  public AuthenticationException()
  {
  }

  public AuthenticationException(int httpError)
  {
    super(httpError);
  }

  public AuthenticationException(String message, int httpError)
  {
    super(message, httpError);
  }

  public AuthenticationException(String message, Throwable cause,
      int httpError)
  {
    super(message, cause, httpError);
  }

  public AuthenticationException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public AuthenticationException(String message)
  {
    super(message);
  }

  public AuthenticationException(Throwable cause, int httpError)
  {
    super(cause, httpError);
  }

  public AuthenticationException(Throwable cause)
  {
    super(cause);
  }

}
