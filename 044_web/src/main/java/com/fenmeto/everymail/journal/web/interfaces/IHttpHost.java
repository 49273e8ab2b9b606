/*
 * Host that also reports whether connections use SSL.
 */
package com.fenmeto.everymail.journal.web.interfaces;

public interface IHttpHost extends IHost
{
  public boolean isSSL();  
}
