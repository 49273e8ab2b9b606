/*
 * Computes one report value from a Hibernate Session; callers cast the Object result.
 */
package com.fenmeto.everymail.journal.web.interfaces;

import com.fenmeto.everymail.journal.error.ExchangeSyncException;

import org.hibernate.Session;

public interface IReportCalculator
{
  public Object calculate(Session session) throws ExchangeSyncException;
}
