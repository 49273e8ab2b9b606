/*
 * Creates re-index jobs for the messages of one mailbox, looking up the index service on each
 * call. A standard message gets a plain mailbox job. An envelope message gets an envelope job, and
 * that call also receives the transfer factory and the mail item.
 */
package com.fenmeto.everymail.journal.web.transfer.factory;

import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.domain.Message;
import com.fenmeto.everymail.journal.web.domain.ReIndexJob;
import com.fenmeto.everymail.journal.web.interfaces.IReIndexJobFactory;
import com.fenmeto.everymail.journal.web.interfaces.ITransferFactory;
import com.fenmeto.everymail.journal.web.interfaces.ITransferMailItem;
import com.fenmeto.everymail.journal.web.model.IndexService;

public class MailboxReIndexJobFactory implements IReIndexJobFactory {

    private Mailbox mailbox;

    public MailboxReIndexJobFactory(Mailbox mailbox) {
        this.mailbox = mailbox;
    }

    /**
     * Only this method forwards the factory and the item to the index service; createStandard
     * drops them.
     */
    @Override
    public ReIndexJob createEnvelope(Message message, ITransferFactory factory, ITransferMailItem item) throws ExchangeSyncException {
        IndexService indexService = ServiceLocator.locate(IndexService.class);
        return indexService.createEnvelopeReIndexJob(mailbox, message, factory, item);
    }

    @Override
    public ReIndexJob createStandard(Message message, ITransferFactory factory, ITransferMailItem item) throws ExchangeSyncException {
        IndexService indexService = ServiceLocator.locate(IndexService.class);
        return indexService.createMailboxReIndexJob(mailbox, message);
    }
}
