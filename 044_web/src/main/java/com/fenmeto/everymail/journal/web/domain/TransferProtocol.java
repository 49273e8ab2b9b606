package com.fenmeto.everymail.journal.web.domain;

import java.util.List;

/**
 * A Protocol for sending messages to archive servers. HTTP and HTTPS are plain upper-case strings,
 * and servers holds the ArchiveServer entries that use it.
 */
public class TransferProtocol extends Protocol {

    /**
     * the serialVersionUID.
     */
    private static final long serialVersionUID = -8968252257128470203L;

    /**
     * The HTTP archive server.
     */
    public static final String HTTP = "HTTP";

    /**
     * The HTTPS archive server using SSL.
     */
    public static final String HTTPS = "HTTPS";

    /**
     * The servers used by the protocol.
     */
    private List<ArchiveServer> servers;

    // Get / Set Methods

    /**
     * @return Returns the servers.
     */
    public List<ArchiveServer> getServers() {
        return servers;
    }

    /**
     * @param servers The servers to set.
     */
    public void setServers(List<ArchiveServer> servers) {
        this.servers = servers;
    }

};
