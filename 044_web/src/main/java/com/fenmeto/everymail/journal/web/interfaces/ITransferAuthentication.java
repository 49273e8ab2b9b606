/*
 * Username and password for the transfer server, passed to most ITransferAdapter calls.
 */
package com.fenmeto.everymail.journal.web.interfaces;

public interface ITransferAuthentication
{
  public String getUsername();
  public String getPassword();
}
