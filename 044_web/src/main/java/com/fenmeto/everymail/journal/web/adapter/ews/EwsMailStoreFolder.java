/*
 * Adapts an Exchange Web Services folder to IMailStoreFolder. getItems lists the items of this
 * folder between start and end, re-reads each message in full, and copies its date, subject, size,
 * message id, a sender chosen through fallbacks, and its TO/CC/BCC recipients into
 * EwsMailStoreItem objects. getSubFolders lists child folders by this folder's id and turns each
 * into a folder through the sync service, passing this folder as parent. delete removes one item.
 * Each remote call uses the binding given to the constructor and the mailbox read from the
 * adapter's session host, so the adapter must already have a session with a host.
 */
package com.fenmeto.everymail.journal.web.adapter.ews;

import com.microsoft.schemas.exchange.services._2006.types.ArrayOfRecipientsType;
import com.microsoft.schemas.exchange.services._2006.types.BaseFolderType;
import com.microsoft.schemas.exchange.services._2006.types.EmailAddressType;
import com.microsoft.schemas.exchange.services._2006.types.ItemType;
import com.microsoft.schemas.exchange.services._2006.types.MessageType;
import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.adapter.GenericMailRecipient;
import com.fenmeto.everymail.journal.web.interfaces.IMailRecipient;
import com.fenmeto.everymail.journal.web.interfaces.IMailServer;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreFolder;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreFolderFilter;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreHost;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreMailItem;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreSession;
import com.fenmeto.everymail.journal.web.model.EwsExchangeSyncService;
import com.fenmeto.ews.model.EwsFolderService;
import com.fenmeto.ews.model.ExchangeWebServiceBinding;
import com.fenmeto.util.EmptyUtil;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.log4j.Logger;

/**
 * Implementation of the Interface {@link IMailStoreFolder} for Exchange
 * 
 * 
 */
public class EwsMailStoreFolder implements IMailStoreFolder {
    /**
     * An empty sender address whose routing type is this value or none lets the sender lookup fall
     * through to the next message field.
     */
    private static final String EMAIL_ADDRESS_ROUTING_TYPE_EX = "EX";
    Logger logger = Logger.getLogger(EwsMailStoreFolder.class);
    private String id;
    private String displayName;
    /**
     * Stays UNKNOWN until setFolderType is called.
     */
    private StoreFolderType folderType = StoreFolderType.UNKNOWN;
    private int itemCount;
    private String relativePath;
    private IMailStoreFolder parentFolder;
    /**
     * Binding passed to every remote call made by this folder.
     */
    private ExchangeWebServiceBinding esb;
    private EwsFolderService folderService;
    private EwsMailStoreAdapter ewsMailStoreAdapter;
    private IMailStoreHost host;
    private IMailStoreSession session;
    private IMailServer server;

    /**
     * Leaves the binding, folder service, adapter and server unset; getItems, getSubFolders and
     * delete dereference the adapter, so they need an instance built with the other constructor.
     */
    public EwsMailStoreFolder() {
    }

    public EwsMailStoreFolder(ExchangeWebServiceBinding esb, EwsMailStoreAdapter ewsMailStoreAdapter,
            IMailServer server) {
        this.esb = esb;
        // Each folder gets its own folder service, which only getSubFolders uses.
        this.folderService = new EwsFolderService();

        this.ewsMailStoreAdapter = ewsMailStoreAdapter;
        this.server = server;
    }

    /**
     * Session set through setSession and handed to every item built in getItems; it can differ
     * from the adapter's session that supplies the mailbox address.
     */
    public IMailStoreSession getSession() {
        return session;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() throws ExchangeSyncException {
        return displayName;
    }

    public void setFolderType(StoreFolderType folderType) {
        this.folderType = folderType;
    }

    public StoreFolderType getFolderType() {
        return folderType;
    }

    public int getItemCount() throws ExchangeSyncException {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    public String getRelativePath() throws ExchangeSyncException {
        return this.relativePath;
    }

    public IMailStoreHost getHost() throws ExchangeSyncException {
        return host;
    }

    /**
     * Returns null, not an empty list, when the service returns no items. Otherwise the list can
     * be shorter than the listing, because a message whose full fetch fails or whose conversion
     * throws is skipped after ErrorHandler.handleError. Only a RemoteException from the listing
     * call becomes an ExchangeSyncException.
     */
    public Collection<IMailStoreMailItem> getItems(int start, int end) throws ExchangeSyncException {
        String emailAddress = ewsMailStoreAdapter.getSession().getHost().getMailbox();
        EwsExchangeSyncService ewsExchangeSyncService = ServiceLocator
                .locate(EwsExchangeSyncService.class);
        try {
            // The folder id serves as the path the service is queried with.
            String ewsFolderTypeId = getAbsolutePath();
            ItemType[] ewsItems = ewsExchangeSyncService.getMessageItems(esb, ewsFolderTypeId, emailAddress, start, end);
            // An empty or null listing ends in the null return below.
            if (!EmptyUtil.isEmpty(ewsItems)) {
                List<IMailStoreMailItem> items = new ArrayList<IMailStoreMailItem>();
                for (int i = 0; i < ewsItems.length; i++) {
                    MessageType itemType = null;
                    try {
                        String ewsItemId = ewsItems[i].getItemId().getId();
                        // A RemoteException here leaves itemType null if handleError returns, so
                        // the null check below skips this message and the loop goes on.
                        itemType = ewsExchangeSyncService.getMessageItem(esb, emailAddress, ewsItemId, false);
                    } catch (RemoteException e1) {
                        ErrorHandler.handleError(e1, e1.getMessage());
                    }
                    if (itemType != null) {
                        EwsMailStoreItem item;
                        try {
                            // Items carry this folder's session, which is null if setSession was
                            // never called.
                            item = new EwsMailStoreItem(this.session, itemType.getItemId().getId());
                            // A missing sent time throws here, and the catch at the end of this
                            // block drops the whole item.
                            item.setDate(itemType.getDateTimeSent().getTime());
                            // Subject is used as both display name and subject.
                            item.setDisplayName(itemType.getSubject());
                            item.setSize(itemType.getSize());
                            item.setSubject(itemType.getSubject());
                            item.setMessageId(itemType.getInternetMessageId());
                            // Sender address: FROM, then SENDER, then RECEIVEDBY while still empty or Exchange-internal
                            String fromAddress = "";
                            String routingType = "";
                            if (itemType.getFrom() != null && itemType.getFrom().getMailbox() != null) {
                                fromAddress = itemType.getFrom().getMailbox().getEmailAddress();
                                routingType = itemType.getFrom().getMailbox().getRoutingType();
                            }
                            // Fallback runs only while the address is empty; a non-empty address
                            // is kept whatever its routing type and goes to the validation below.
                            if (EmptyUtil.isEmpty(fromAddress) && (EmptyUtil.isEmpty(routingType)
                                    || routingType.equals(EMAIL_ADDRESS_ROUTING_TYPE_EX))) {
                                if (itemType.getSender() != null && itemType.getSender().getMailbox() != null) {
                                    fromAddress = itemType.getSender().getMailbox().getEmailAddress();
                                    routingType = itemType.getSender().getMailbox().getRoutingType();
                                }
                            }
                            if (EmptyUtil.isEmpty(fromAddress) && (EmptyUtil.isEmpty(routingType)
                                    || routingType.equals(EMAIL_ADDRESS_ROUTING_TYPE_EX))) {
                                if (itemType.getReceivedBy() != null
                                        && itemType.getReceivedBy().getMailbox() != null) {
                                    fromAddress = itemType.getReceivedBy().getMailbox().getEmailAddress();
                                    routingType = itemType.getReceivedBy().getMailbox().getRoutingType();
                                }
                            }

                            // Last resort: the owner of the mailbox being read is taken as sender,
                            // with a warning.
                            if (EmptyUtil.isEmpty(fromAddress)) {
                                StringBuilder emptyFromSb = new StringBuilder();
                                emptyFromSb.append("[FROM|SENDER|RECEIVEDBY] email address is EMPTY in mailbox [");
                                emptyFromSb.append(emailAddress);
                                emptyFromSb.append("] for EWS email id [");
                                emptyFromSb.append(itemType.getItemId().getId());
                                emptyFromSb.append("] with subject [");
                                emptyFromSb.append(itemType.getSubject());
                                emptyFromSb.append("] dated [");
                                emptyFromSb.append(itemType.getDateTimeSent());
                                emptyFromSb.append("]. Will assume FROM=[");
                                emptyFromSb.append(emailAddress);
                                emptyFromSb.append("] ");
                                logger.warn(emptyFromSb.toString());
                                fromAddress = emailAddress;
                            }

                            try {
                                // Built only to check the address; the constructor throws
                                // AddressException if it cannot parse it, and the catch then uses
                                // the mailbox address instead.
                                new InternetAddress(fromAddress);
                                item.setFromAddress(fromAddress);
                            } catch (AddressException e) {
                                StringBuilder invalidSb = new StringBuilder();
                                invalidSb.append("Ignoring Invalid [FROM] email address [");
                                invalidSb.append(fromAddress);
                                invalidSb.append("] in mailbox [");
                                invalidSb.append(emailAddress);
                                invalidSb.append("] for EWS email id [");
                                invalidSb.append(itemType.getItemId().getId());
                                invalidSb.append("] with subject [");
                                invalidSb.append(itemType.getSubject());
                                invalidSb.append("] dated [");
                                invalidSb.append(itemType.getDateTimeSent());
                                invalidSb.append("].");
                                ErrorHandler.handleWarning(e, invalidSb.toString());
                                fromAddress = emailAddress;
                                item.setFromAddress(fromAddress);
                            }
                            // Final guard that replaces a null sender with the mailbox address.
                            if (item.getFromAddress() == null) {
                                item.setFromAddress(emailAddress);
                            }

                            // Recipients are collected in the order TO, CC, BCC.
                            LinkedList<IMailRecipient> recipients = new LinkedList<IMailRecipient>();
                            parseAndAddRecipients(recipients, itemType.getToRecipients(), itemType,
                                    IMailRecipient.Type.TO, emailAddress);
                            parseAndAddRecipients(recipients, itemType.getCcRecipients(), itemType,
                                    IMailRecipient.Type.CC, emailAddress);
                            parseAndAddRecipients(recipients, itemType.getBccRecipients(), itemType,
                                    IMailRecipient.Type.BCC, emailAddress);

                            // With no parsed recipients the item's recipients stay null instead of
                            // an empty array.
                            if (!EmptyUtil.isEmpty(recipients)) {
                                IMailRecipient[] arrayRecipient = recipients
                                        .toArray(new IMailRecipient[0]);
                                item.setRecipients(arrayRecipient);
                            }
                            items.add(item);
                        } catch (Exception e1) {
                            // Any exception while building one item is reported and that item is
                            // left out; the loop continues with the next listing entry.
                            ErrorHandler.handleError(e1, e1.getMessage());

                        }
                    }
                }// end for EWS child items
                return items;
            } // end if EWS items
            else {
                return null;
            }
        } catch (RemoteException e1) {
            throw new ExchangeSyncException(e1);
        }

    }

    /**
     * Appends one GenericMailRecipient of the given type for each mailbox that has an address. An
     * empty address is logged as a warning, and one that InternetAddress rejects is passed to
     * handleWarning; neither stops the loop. A null or empty recipient array adds nothing.
     */
    private void parseAndAddRecipients(LinkedList<IMailRecipient> recipients,
            ArrayOfRecipientsType arrayOfRecipientsType, MessageType itemType, IMailRecipient.Type recipientType,
            String mailboxEmailAddress) {
        if (!EmptyUtil.isEmpty(arrayOfRecipientsType)) {
            for (EmailAddressType eType : arrayOfRecipientsType.getMailboxArray()) {
                try {
                    if (!EmptyUtil.isEmpty(eType.getEmailAddress())) {
                        GenericMailRecipient rec = new GenericMailRecipient();
                        // A parse failure jumps to the catch before the add, so no partial
                        // recipient is stored.
                        rec.setAddress(new InternetAddress(eType.getEmailAddress()));
                        rec.setRecipientType(recipientType);
                        recipients.add(rec);
                    } else {
                        StringBuilder rcpEmptySb = new StringBuilder();
                        rcpEmptySb.append("[");
                        rcpEmptySb.append(recipientType.toString());
                        rcpEmptySb.append("] empty address detected for EWS email id [");
                        rcpEmptySb.append(itemType.getItemId().getId());
                        rcpEmptySb.append("] with subject [");
                        rcpEmptySb.append(itemType.getSubject());
                        rcpEmptySb.append("] dated [");
                        rcpEmptySb.append(itemType.getDateTimeSent());
                        rcpEmptySb.append("].");
                        logger.warn(rcpEmptySb.toString());
                    }

                } catch (Exception e) {
                    StringBuilder invalidSb = new StringBuilder();
                    invalidSb.append("Ignoring Invalid [");
                    invalidSb.append(recipientType.toString());
                    invalidSb.append("] email address [");
                    invalidSb.append(eType.getEmailAddress());
                    invalidSb.append("] in mailbox [");
                    invalidSb.append(mailboxEmailAddress);
                    invalidSb.append("] for EWS email id [");
                    invalidSb.append(itemType.getItemId().getId());
                    invalidSb.append("] with subject [");
                    invalidSb.append(itemType.getSubject());
                    invalidSb.append("] dated [");
                    invalidSb.append(itemType.getDateTimeSent());
                    invalidSb.append("].");
                    ErrorHandler.handleWarning(e, invalidSb.toString());

                }

            }
        }
    }

    public IMailStoreFolder getParentFolder() throws ExchangeSyncException {
        return parentFolder;
    }

    public Collection<IMailStoreFolder> getSubFolders() throws ExchangeSyncException {
        // Same as calling the filtered variant with a null filter.
        return getSubFolders(null);
    }

    /**
     * Returns null when the folder service returns a null list, otherwise one folder per returned
     * entry in the service's order. A RemoteException becomes an ExchangeSyncException.
     */
    public Collection<IMailStoreFolder> getSubFolders(IMailStoreFolderFilter filter) throws ExchangeSyncException {
        EwsExchangeSyncService ewsService = ServiceLocator
                .locate(EwsExchangeSyncService.class);
        String emailAddress = ewsMailStoreAdapter.getSession().getHost().getMailbox();
        try {
            // Children are looked up by this folder's id in the mailbox of the adapter's session
            // host.
            List<BaseFolderType> ewsFolders = folderService.getFolders(this.esb, emailAddress, this.getId());
            List<IMailStoreFolder> folders = null;
            if (ewsFolders != null) {
                folders = new LinkedList<IMailStoreFolder>();
                for (BaseFolderType baseFolderType : ewsFolders) {
                    // Each child is built with this folder's binding, adapter and server, and with
                    // this folder passed as its parent.
                    IMailStoreFolder folder = ewsService.parseFolder(this.esb, ewsMailStoreAdapter, this.server,
                            baseFolderType, this);
                    folders.add(folder);
                }
                return folders;
            } else {
                return folders;
            }
        } catch (RemoteException e) {
            throw new ExchangeSyncException(e);
        }
    }

    public void setParentFolder(IMailStoreFolder folder) {
        this.parentFolder = folder;

    }

    public void setSession(IMailStoreSession session) {
        this.session = session;
    }

    /**
     * The folder id doubles as the absolute path, and getItems queries by it.
     */
    public String getAbsolutePath() throws ExchangeSyncException {
        return this.getId();
    }

    /**
     * Deletes by the item's id in the adapter session's mailbox; a RemoteException is wrapped in
     * ExchangeSyncException.
     */
    public void delete(IMailStoreMailItem item) throws ExchangeSyncException {
        String emailAddress = ewsMailStoreAdapter.getSession().getHost().getMailbox();
        EwsExchangeSyncService ewsExchangeSyncService = ServiceLocator
                .locate(EwsExchangeSyncService.class);
        try {
            ewsExchangeSyncService.deleteItem(esb, emailAddress, item.getId());
        } catch (RemoteException e) {
            throw new ExchangeSyncException(e);
        }

    }

}
