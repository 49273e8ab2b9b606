package com.fenmeto.everymail.journal.web.domain;

import java.util.List;

/**
 * A Protocol for fetching mail from stores. EXCHANGE, IMAP, POP3 and EWS are plain upper-case
 * strings, so any comparison against them is case-sensitive unless the caller folds case.
 */
public class StoreProtocol extends Protocol {

    /**
     * the serialVersionUID.
     */
    private static final long serialVersionUID = -3167231535101577709L;

    /**
     * Exchange store.
     */
    public static final String EXCHANGE = "EXCHANGE";

    /**
     * IMAP store.
     */
    public static final String IMAP = "IMAP";
    
    /**
     * POP3 Store.
     */
    public static final String POP3 = "POP3";

    /**
     * The Exchange Web Services protocol.
     */
    public static final String EWS = "EWS";
    
    /**
     * The servers used by the protocol.
     */
    private List<MailServer> servers;


    /**
     * The domain adapter used for the store.
     */
    private String domainAdapter;

    // Get / Set Methods

    /**
     * @return Returns the servers.
     */
    public List<MailServer> getServers() {
        // Returns the stored list itself, not a copy. It is null until set.
        return servers;
    }

    /**
     * @param servers The servers to set.
     */
    public void setServers(List<MailServer> servers) {
        this.servers = servers;
    }

    /**
     * @return the domainAdapter
     */
    public String getDomainAdapter() {
        return domainAdapter;
    }

    /**
     * @param domainAdapter the domainAdapter to set
     */
    public void setDomainAdapter(String domainAdapter) {
        this.domainAdapter = domainAdapter;
    }

};
