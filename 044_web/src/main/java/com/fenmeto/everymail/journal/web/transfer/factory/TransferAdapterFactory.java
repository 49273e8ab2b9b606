/*
 * Process-wide singleton that caches one transfer adapter per protocol id. Each adapter is created
 * by reflection from the class name the protocol names.
 */
package com.fenmeto.everymail.journal.web.transfer.factory;

import com.fenmeto.everymail.journal.error.TransferException;
import com.fenmeto.everymail.journal.web.interfaces.ITransferAdapter;
import com.fenmeto.everymail.journal.web.interfaces.ITransferServer;

import java.util.HashMap;
import java.util.Map;

public final class TransferAdapterFactory {

    private static final TransferAdapterFactory instance = new TransferAdapterFactory();

    private Map<String, ITransferAdapter> adapters = new HashMap<>();

    private TransferAdapterFactory() {
    }

    public static final TransferAdapterFactory getInstance() {
        return instance;
    }

    /**
     * Synchronized, so two threads asking for the same protocol cannot both create and initialise
     * an adapter. The adapter class needs an accessible no-argument constructor. init runs before
     * caching, so an adapter whose init throws is not stored, and the next call tries again. Any
     * failure is wrapped in a TransferException.
     */
    public synchronized ITransferAdapter getAdapter(ITransferServer server) throws TransferException {

        ITransferAdapter adapter = adapters.get(server.getProtocol().getIdAsString());

        if(adapter == null) {
            try {

                adapter = (ITransferAdapter) Class.forName(server.getProtocol().getAdapter()).newInstance();
                adapter.init();

                adapters.put(server.getProtocol().getIdAsString(), adapter);

            } catch(Exception e) {
                throw new TransferException(e);
            }
        }

        return adapter;
    }

}
