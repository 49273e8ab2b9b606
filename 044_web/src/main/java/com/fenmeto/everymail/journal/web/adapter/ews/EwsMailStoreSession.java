/*
 * Exchange session for EWS that can also hold a root folder. The root folder stays null unless it
 * is given to the three-argument constructor or to setRootFolder. The host and authenticator are
 * passed to the superclass.
 */
package com.fenmeto.everymail.journal.web.adapter.ews;

import com.microsoft.schemas.exchange.services._2006.types.BaseFolderType;
import com.fenmeto.everymail.journal.web.adapter.exchange.ExchangeMailStoreSession;

public class EwsMailStoreSession extends ExchangeMailStoreSession {

    /**
     * Null until set; callers of getRootFolder must allow for null.
     */
    BaseFolderType rootFolder = null;

    public EwsMailStoreSession(EwsMailStoreHost host, EwsMailStoreAuthenticator auth) {
        super(host, auth);
    }

    public EwsMailStoreSession(EwsMailStoreHost host, EwsMailStoreAuthenticator auth, BaseFolderType rootFolder) {
        super(host, auth);
        this.setRootFolder(rootFolder);
    }

    public BaseFolderType getRootFolder() {
        return rootFolder;
    }

    public void setRootFolder(BaseFolderType rootFolder) {
        this.rootFolder = rootFolder;
    }

}
