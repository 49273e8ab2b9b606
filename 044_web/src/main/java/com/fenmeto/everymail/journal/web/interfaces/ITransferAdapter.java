package com.fenmeto.everymail.journal.web.interfaces;

import com.fenmeto.everymail.journal.error.TransferException;
import com.fenmeto.everymail.journal.web.domain.GlobalSettings;
import com.fenmeto.everymail.journal.web.domain.Message;
import com.fenmeto.everymail.journal.web.domain.ReIndexJob;
import com.fenmeto.everymail.journal.web.domain.VersionInfo;

public interface ITransferAdapter
{
    /**
     * Takes the server, credentials, rate, factory, message and item in a single call, and reports
     * through ITransferResult.
     */
    public ITransferResult transfer(ITransferServer transferServer, ITransferAuthentication authentication, ITransferRate transferRate, ITransferFactory transferFactory, Message message, ITransferMailItem transferMailItem) throws TransferException;
    /**
     * The duplicate check needs only the server, the credentials and the message.
     */
    public ITransferResult checkDuplicate(ITransferServer server, ITransferAuthentication authentication, Message message) throws TransferException;

    // check for updates to the server/message transfer versions
    public ITransferResult checkUpdates(ITransferServer transferServer, ITransferAuthentication authentication, VersionInfo localVersion, GlobalSettings globalSettings, Integer versionMismatch) throws TransferException;

    // send re-index job to the transfer server
    public ITransferResult reIndex(ITransferServer transferServer, ITransferAuthentication authentication, ReIndexJob reIndexJob) throws TransferException;

    // send new user to the transfer server
    public boolean createUser(ITransferServer transferServer, ITransferAuthentication authentication, IMailbox mailbox) throws TransferException;

    // send new contact to the transfer server
    public boolean createContact(ITransferServer transferServer, ITransferAuthentication authentication, IMailbox mailbox, IContact contact) throws TransferException;

    // get the available domains
    public String getDomainList(ITransferServer transferServer, ITransferAuthentication authentication) throws TransferException;

    // check the authentication credentials
    public boolean authenticate(ITransferServer transferServer, ITransferAuthentication authentication) throws TransferException;

    // test the connection
    public boolean test(ITransferServer transferServer) throws TransferException;

  // initialiser
  public void init() throws TransferException;

  // handle a transfer result
  public void handleResult(ITransferServer transferServer, Message message, ITransferResult transferResult) throws TransferException;
}
