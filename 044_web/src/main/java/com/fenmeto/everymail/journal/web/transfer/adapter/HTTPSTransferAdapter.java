package com.fenmeto.everymail.journal.web.transfer.adapter;

import com.fenmeto.everymail.journal.web.domain.TransferProtocol;

public class HTTPSTransferAdapter extends HTTPTransferAdapter {

    /**
     * The protocol has the same name as the adapter
     * @return a new TransfereProtocol object
     */
    @Override
    public TransferProtocol createTransferProtocol() {
        // The protocol record names this adapter class, with the id "HTTPS".
        TransferProtocol result = new TransferProtocol();
        result.setAdapter(HTTPSTransferAdapter.class.getName());
        result.setId("HTTPS");
        return result;
    }
    
}
