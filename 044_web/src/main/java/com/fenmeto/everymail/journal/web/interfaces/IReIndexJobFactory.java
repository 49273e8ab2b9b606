/*
 * Builds a ReIndexJob for a message in standard or envelope form from a transfer factory and
 * transfer mail item; ITransferAdapter.reIndex accepts the resulting job, and failures surface as
 * ExchangeSyncException.
 */
package com.fenmeto.everymail.journal.web.interfaces;

import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.web.domain.Message;
import com.fenmeto.everymail.journal.web.domain.ReIndexJob;

public interface IReIndexJobFactory
{
  public ReIndexJob createStandard(Message message, ITransferFactory transferFactory, ITransferMailItem transferMailItem) throws ExchangeSyncException;
  public ReIndexJob createEnvelope(Message message, ITransferFactory transferFactory, ITransferMailItem transferMailItem) throws ExchangeSyncException;
}
