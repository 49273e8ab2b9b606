/*
 * Turns Exchange Web Services folder and contact data into the application's mail store types.
 * getFolders lists the child folders under a parent folder ID, or under the mailbox root by
 * default, and converts each one with parseFolder. parseFolder builds a slash-separated relative
 * path from the parent folder and maps the EWS folder class to a StoreFolderType. getContacts
 * reads the mailbox's contacts folder and emits one contact per valid SMTP address, carrying
 * business address and phone details. Both listings apply an optional filter after conversion, and
 * a null filter accepts everything. The raw EWS calls come from the inherited EwsFolderService.
 */
package com.fenmeto.everymail.journal.web.model;

import com.microsoft.schemas.exchange.services._2006.types.BaseFolderType;
import com.microsoft.schemas.exchange.services._2006.types.ContactItemType;
import com.microsoft.schemas.exchange.services._2006.types.EmailAddressDictionaryEntryType;
import com.microsoft.schemas.exchange.services._2006.types.EmailAddressDictionaryType;
import com.microsoft.schemas.exchange.services._2006.types.FolderType;
import com.microsoft.schemas.exchange.services._2006.types.PhoneNumberDictionaryEntryType;
import com.microsoft.schemas.exchange.services._2006.types.PhoneNumberDictionaryType;
import com.microsoft.schemas.exchange.services._2006.types.PhysicalAddressDictionaryEntryType;
import com.microsoft.schemas.exchange.services._2006.types.PhysicalAddressDictionaryType;
import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.interfaces.IService;
import com.fenmeto.everymail.journal.web.adapter.ews.EwsMailStoreAdapter;
import com.fenmeto.everymail.journal.web.adapter.ews.EwsMailStoreContact;
import com.fenmeto.everymail.journal.web.adapter.ews.EwsMailStoreFolder;
import com.fenmeto.everymail.journal.web.interfaces.IMailServer;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreContact;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreContactFilter;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreFolder;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreFolderFilter;
import com.fenmeto.ews.model.EwsFolderService;
import com.fenmeto.ews.model.ExchangeWebServiceBinding;
import com.fenmeto.mail.SMTPMail;
import com.fenmeto.util.EmptyUtil;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class EwsExchangeSyncService extends EwsFolderService implements IService
{
    /**
     * Separator placed between the parts of the composed business address.
     */
    private static final String NEW_LINE = "\n";

    /**
     * Dictionary keys compared against the string form of the EWS entry keys; all other keys are
     * ignored.
     */
    private static final String PHYSICAL_ADDRESS_KEY_BUSINESS = "Business";
    private static final String PHONE_KEY_BUSINESS_FAX = "BusinessFax";
    private static final String PHONE_KEY_MOBILE_PHONE = "MobilePhone";
    private static final String PHONE_KEY_BUSINESS_PHONE = "BusinessPhone";

    private static Logger logger = Logger.getLogger(EwsExchangeSyncService.class);



    public EwsExchangeSyncService() {}

    /**
     * Lifecycle hooks from IService; both only log.
     */
    public void destroy() throws ServiceException
    {
        logger.info("Detroying service class " + EwsExchangeSyncService.class);
    }

    public void init() throws ServiceException
    {
        logger.info("Initializing service class " + EwsExchangeSyncService.class);
    }

    /**
     * Lists the direct children of parentEwsId. The parent is resolved into a folder object only
     * when it is not the mailbox root, so root children get paths like /Inbox while children of
     * Inbox get /Inbox/Sub.
     */
    public Collection<IMailStoreFolder> getFolders(ExchangeWebServiceBinding esb, EwsMailStoreAdapter ewsMailStoreAdapter, IMailServer server, String emailAddress,
            IMailStoreFolderFilter filter, String parentEwsId) throws RemoteException, ExchangeSyncException
    {
        IMailStoreFolder parentFolder = null;

        if (!EmptyUtil.isEmpty(parentEwsId))
        {
            // Costs an extra EWS call to learn the root ID so that it can be compared with the
            // requested parent.
            String rootEwsId = getRootFolderId(esb, emailAddress);
            
            if (!parentEwsId.equals(rootEwsId))
            {
                FolderType ewsParentFolder = getFolderById(esb, parentEwsId, emailAddress);
                // The parent is parsed with no parent of its own, so its path is one level deep
                // (/Name) whatever its real depth; the children's paths extend that value.
                parentFolder = parseFolder(esb, ewsMailStoreAdapter, server, ewsParentFolder, null);
            }
        }

        List<BaseFolderType> ewsFolders = super.getFolders(esb, emailAddress, parentEwsId);
        List<IMailStoreFolder> mailStoreFolders = new LinkedList<IMailStoreFolder>();

        for (BaseFolderType ewsFolder : ewsFolders)
        {
            IMailStoreFolder mailStoreFolder = parseFolder(esb, ewsMailStoreAdapter, server, ewsFolder, parentFolder);

            // Filtering happens after conversion, so the filter sees the full folder object,
            // including its path and type.
            if ((mailStoreFolder != null) && ((filter == null) || (filter.accept(mailStoreFolder))))
            {
                mailStoreFolders.add(mailStoreFolder);
            }
        }

        return mailStoreFolders;
    }

    /**
     * Convenience overload that starts from the mailbox root, which yields the top-level folders.
     */
    public Collection<IMailStoreFolder> getFolders(ExchangeWebServiceBinding esb, EwsMailStoreAdapter ewsMailStoreAdapter, IMailServer server, String emailAddress,
            IMailStoreFolderFilter filter) throws RemoteException, ExchangeSyncException
    {
        String parentEwsId = getRootFolderId(esb, emailAddress);

        return getFolders(esb, ewsMailStoreAdapter, server, emailAddress, filter, parentEwsId);
    }

    /**
     * Copies the ID, display name and total item count from the EWS folder, derives the relative
     * path and type, and binds the folder to the adapter's session. The path is the parent path
     * plus a slash if it lacks one, plus this display name: parent /Inbox with display name Sub
     * gives /Inbox/Sub, and no parent gives /Sub.
     */
    public IMailStoreFolder parseFolder(ExchangeWebServiceBinding esb, EwsMailStoreAdapter ewsMailStoreAdapter, IMailServer server, BaseFolderType ewsFolder,
            IMailStoreFolder parentFolder) throws ExchangeSyncException
    {
        EwsMailStoreFolder exchangeSyncfolder = new EwsMailStoreFolder(esb, ewsMailStoreAdapter, server);

        String ewsItemId = ewsFolder.getFolderId().getId();
        exchangeSyncfolder.setId(ewsItemId);

        exchangeSyncfolder.setDisplayName(ewsFolder.getDisplayName());

        String parentRelativePath = null;

        if (parentFolder != null)
        {
            if (!parentFolder.getRelativePath().endsWith("/"))
            {
                parentRelativePath = parentFolder.getRelativePath() + "/";
            }
            else
            {
                parentRelativePath = parentFolder.getRelativePath();
            }
        }
        else
        {
            parentRelativePath = "/";
        }

        exchangeSyncfolder.setRelativePath(parentRelativePath + ewsFolder.getDisplayName());
        exchangeSyncfolder.setItemCount(ewsFolder.getTotalCount());

        String contentClass = ewsFolder.getFolderClass();

        // The type comes only from the EWS folder class string; see parseFolderClass for the
        // mapping.
        IMailStoreFolder.StoreFolderType folderType = parseFolderClass(contentClass);
        exchangeSyncfolder.setFolderType(folderType);
        exchangeSyncfolder.setSession(ewsMailStoreAdapter.getSession());

        exchangeSyncfolder.setParentFolder(parentFolder);

        return exchangeSyncfolder;
    }

    /**
     * Maps exact folder class strings to a type: IPF.Note gives MESSAGES, IPF.Journal gives
     * JOURNAL, IPF.StickyNote gives NOTES. Any other value, including a subclass such as
     * IPF.Note.Custom, is logged as an error and gives UNKNOWN, and null is logged as a warning
     * and gives UNKNOWN.
     */
    private IMailStoreFolder.StoreFolderType parseFolderClass(String contentClass)
    {
        if (contentClass != null)
        {
            if (contentClass.equals("IPF.Note"))
            {
                return IMailStoreFolder.StoreFolderType.MESSAGES;
            }
            if (contentClass.equals("IPF.Journal"))
            {
                return IMailStoreFolder.StoreFolderType.JOURNAL;
            }
            if (contentClass.equals("IPF.StickyNote"))
            {
                return IMailStoreFolder.StoreFolderType.NOTES;
            }
            else
            {
                logger.error("Could not parse folderClass [" + contentClass + "]. Setting to " + IMailStoreFolder.StoreFolderType.UNKNOWN);
                return IMailStoreFolder.StoreFolderType.UNKNOWN;
            }
        }
        else
        {
            logger.warn("Could not parse folderClass as it was null. Setting to " + IMailStoreFolder.StoreFolderType.UNKNOWN);
            return IMailStoreFolder.StoreFolderType.UNKNOWN;
        }
    }

    /**
     * Fetches every item in the mailbox's contacts folder and keeps those modified strictly after
     * modifiedAfter, or all of them when it is null. Each non-empty address that passes
     * SMTPMail.isValidAddress produces its own contact object, so a contact with two valid
     * addresses yields two entries sharing one item ID.
     */
    public Collection<IMailStoreContact> getContacts(ExchangeWebServiceBinding esb, String mailboxEmailAddress, IMailStoreContactFilter filter, Date modifiedAfter)
            throws ExchangeSyncException
    {
        try
        {
            String ewsContactFolderId = getContactsFolderId(esb, mailboxEmailAddress);

            ContactItemType[] contentItems = super.getContacts(esb, ewsContactFolderId, mailboxEmailAddress);

            List<IMailStoreContact> contacts = new LinkedList<IMailStoreContact>();

            for (ContactItemType ewsContact : contentItems)
            {
                if ((modifiedAfter == null) || (ewsContact.getLastModifiedTime().getTime().after(modifiedAfter)))
                {
                    EmailAddressDictionaryType emailAddresses = ewsContact.getEmailAddresses();

                    // Contacts with no email address dictionary are skipped entirely, since every
                    // output entry is keyed by an address.
                    if (emailAddresses == null)
                    {
                        continue;
                    }

                    EmailAddressDictionaryEntryType[] entries = emailAddresses.getEntryArray();

                    for (EmailAddressDictionaryEntryType emailType : entries)
                    {
                        if (!EmptyUtil.isEmpty(emailType.getStringValue()))
                        {
                            String emailAddress = emailType.getStringValue();

                            if (SMTPMail.isValidAddress(emailAddress))
                            {
                                // A fresh object is built for each address, so each entry carries
                                // its own copy of the name, company, job title and modification
                                // date.
                                EwsMailStoreContact contact = new EwsMailStoreContact(ewsContact.getItemId().getId());
                                contact.setCompanyName(ewsContact.getCompanyName());
                                contact.setDisplayName(ewsContact.getDisplayName());
                                contact.setEmailAddress(emailAddress);
                                contact.setFirstName(ewsContact.getGivenName());
                                contact.setLastName(ewsContact.getSurname());
                                contact.setJobTitle(ewsContact.getJobTitle());
                                contact.setLastModifiedDate(ewsContact.getLastModifiedTime().getTime());

                                PhysicalAddressDictionaryType ewsPhyicalAddresses = ewsContact.getPhysicalAddresses();

                                if (ewsPhyicalAddresses != null)
                                {
                                    PhysicalAddressDictionaryEntryType ewsPhyicalAddressArray[] = ewsPhyicalAddresses.getEntryArray();

                                    if (ewsPhyicalAddressArray != null)
                                    {
                                        for (PhysicalAddressDictionaryEntryType ewsAddress : ewsPhyicalAddressArray)
                                        {
                                            // Only the Business address is kept; if several
                                            // entries carry that key, the last one overwrites the
                                            // earlier ones.
                                            if (ewsAddress.getKey().toString().equals(PHYSICAL_ADDRESS_KEY_BUSINESS))
                                            {
                                                // Joins the present parts in the order street, city,
                                                // state, country, postal code, each trimmed and
                                                // separated by newlines. For example street "1 Main
                                                // St", city "Springfield", no state, country "US"
                                                // and postal code "12345" give "1 Main
                                                // St\nSpringfield\nUS\n12345".
                                                StringBuffer businessAddressBuf = new StringBuffer();

                                                if (ewsAddress.getStreet() != null)
                                                {
                                                    businessAddressBuf.append(ewsAddress.getStreet().trim());
                                                    businessAddressBuf.append(NEW_LINE);
                                                }

                                                if (ewsAddress.getCity() != null)
                                                {
                                                    businessAddressBuf.append(ewsAddress.getCity().trim());
                                                    businessAddressBuf.append(NEW_LINE);
                                                }

                                                if (ewsAddress.getState() != null)
                                                {
                                                    businessAddressBuf.append(ewsAddress.getState().trim());
                                                    businessAddressBuf.append(NEW_LINE);
                                                }

                                                if (ewsAddress.getCountryOrRegion() != null)
                                                {
                                                    businessAddressBuf.append(ewsAddress.getCountryOrRegion().trim());
                                                    businessAddressBuf.append(NEW_LINE);
                                                }

                                                if (ewsAddress.getPostalCode() != null)
                                                {
                                                    businessAddressBuf.append(ewsAddress.getPostalCode().trim());
                                                }

                                                // The final trim removes the trailing newline that
                                                // is left when the postal code is absent.
                                                contact.setBusinessAddress(businessAddressBuf.toString().trim());
                                            }
                                        }
                                    }
                                }

                                PhoneNumberDictionaryType phoneNumbers = ewsContact.getPhoneNumbers();

                                if (phoneNumbers != null)
                                {
                                    PhoneNumberDictionaryEntryType phoneEntryArray[] = phoneNumbers.getEntryArray();

                                    if (phoneEntryArray != null)
                                    {
                                        // Maps BusinessFax to the fax number, MobilePhone to the
                                        // mobile number and BusinessPhone to the telephone number;
                                        // other phone keys are dropped, and a repeated key keeps
                                        // the last value.
                                        for (PhoneNumberDictionaryEntryType ewsPhone : phoneEntryArray)
                                        {
                                            if (ewsPhone.getKey().toString().equals(PHONE_KEY_BUSINESS_FAX))
                                            {
                                                contact.setFaxNumber(ewsPhone.getStringValue());
                                            }
                                            else if (ewsPhone.getKey().toString().equals(PHONE_KEY_MOBILE_PHONE))
                                            {
                                                contact.setMobileNumber(ewsPhone.getStringValue());
                                            }
                                            else if (ewsPhone.getKey().toString().equals(PHONE_KEY_BUSINESS_PHONE))
                                            {
                                                contact.setTelephoneNumber(ewsPhone.getStringValue());
                                            }
                                        }
                                    }
                                }

                                // The filter runs per address entry, so it can accept one address
                                // of a contact and reject another.
                                if ((filter == null) || (filter.accept(contact)))
                                {
                                    contacts.add(contact);
                                }
                            }
                        }
                    }
                }
            }

            return contacts;
        }
        catch (RemoteException e)
        {
            // EWS transport errors reach callers as ExchangeSyncException.
            throw new ExchangeSyncException(e);
        }
    }
}
