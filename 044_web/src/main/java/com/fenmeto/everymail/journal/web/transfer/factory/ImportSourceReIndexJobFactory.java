/*
 * Creates re-index jobs for the messages of one import source, looking up the index service on
 * each call. Both the envelope and the standard variant create the same mailbox re-index job from
 * the source and the message, and neither uses the transfer factory or mail item it receives.
 */
package com.fenmeto.everymail.journal.web.transfer.factory;

import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.ImportSource;
import com.fenmeto.everymail.journal.web.domain.Message;
import com.fenmeto.everymail.journal.web.domain.ReIndexJob;
import com.fenmeto.everymail.journal.web.interfaces.IReIndexJobFactory;
import com.fenmeto.everymail.journal.web.interfaces.ITransferFactory;
import com.fenmeto.everymail.journal.web.interfaces.ITransferMailItem;
import com.fenmeto.everymail.journal.web.model.IndexService;

public class ImportSourceReIndexJobFactory implements IReIndexJobFactory {

    private ImportSource source;

    public ImportSourceReIndexJobFactory(ImportSource source) {
        this.source = source;
    }

    /**
     * Unlike the mailbox-based factory, an envelope message here gets the same plain job as a
     * standard one, so the mail item never reaches the index service.
     */
    @Override
    public ReIndexJob createEnvelope(Message message, ITransferFactory factory, ITransferMailItem item) throws ExchangeSyncException {
        IndexService indexService = ServiceLocator.locate(IndexService.class);
        return indexService.createMailboxReIndexJob(source, message);
    }

    @Override
    public ReIndexJob createStandard(Message message, ITransferFactory factory, ITransferMailItem item) throws ExchangeSyncException {
        IndexService indexService = ServiceLocator.locate(IndexService.class);
        return indexService.createMailboxReIndexJob(source, message);
    }
}
