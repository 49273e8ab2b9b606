/*
 * Sends journal operations to a remote server over HTTP. Each public operation fills a payload
 * with the caller's credentials and data, and execute then builds an HTTP method through
 * WebUtils.parseMethod, runs it on a client from getHttpClient and passes the response to
 * handleResponse. handleResponse counts an X-Result header of ACK as success and copies the
 * response headers into a TransferResult, along with duplicate, re-index, date and hash flags; it
 * can also stream the body to a temporary file, and any other reply becomes a TransferException.
 * transfer follows the same path for message uploads, but it also applies a transfer rate and
 * deletes the payload file afterwards, while handleResult uses a duplicate result to move the
 * global archive-before dates back. Every request reads the shared clientTimeout field, so
 * changing it affects all later calls.
 */
package com.fenmeto.everymail.journal.web.transfer.adapter;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.error.HTTPResponseException;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.error.TransferException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.payload.error.PayloadException;
import com.fenmeto.everymail.journal.payload.interfaces.IPayload;
import com.fenmeto.everymail.journal.payload.interfaces.IResultHeader;
import com.fenmeto.everymail.journal.payload.payload.AuthPayload;
import com.fenmeto.everymail.journal.payload.payload.CheckPayload;
import com.fenmeto.everymail.journal.payload.payload.ContactPayload;
import com.fenmeto.everymail.journal.payload.payload.DomainPayload;
import com.fenmeto.everymail.journal.payload.payload.DuplicatePayload;
import com.fenmeto.everymail.journal.payload.payload.IndexPayload;
import com.fenmeto.everymail.journal.payload.payload.TransferPayload;
import com.fenmeto.everymail.journal.payload.payload.UserPayload;
import com.fenmeto.everymail.journal.web.bean.TransferResult;
import com.fenmeto.everymail.journal.web.domain.ArchiveServer;
import com.fenmeto.everymail.journal.web.domain.GlobalSettings;
import com.fenmeto.everymail.journal.web.domain.Message;
import com.fenmeto.everymail.journal.web.domain.ReIndexJob;
import com.fenmeto.everymail.journal.web.domain.TransferProtocol;
import com.fenmeto.everymail.journal.web.domain.VersionInfo;
import com.fenmeto.everymail.journal.web.interfaces.IContact;
import com.fenmeto.everymail.journal.web.interfaces.IMailbox;
import com.fenmeto.everymail.journal.web.interfaces.IMailboxAlias;
import com.fenmeto.everymail.journal.web.interfaces.ITransferAdapter;
import com.fenmeto.everymail.journal.web.interfaces.ITransferAuthentication;
import com.fenmeto.everymail.journal.web.interfaces.ITransferFactory;
import com.fenmeto.everymail.journal.web.interfaces.ITransferMailItem;
import com.fenmeto.everymail.journal.web.interfaces.ITransferRate;
import com.fenmeto.everymail.journal.web.interfaces.ITransferResult;
import com.fenmeto.everymail.journal.web.interfaces.ITransferServer;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.GlobalService;
import com.fenmeto.everymail.journal.web.model.HTTPService;
import com.fenmeto.everymail.journal.web.model.VersionService;
import com.fenmeto.everymail.journal.web.util.WebUtils;
import com.fenmeto.io.ReadException;
import com.fenmeto.io.StreamPipe;
import com.fenmeto.io.WriteException;
import com.fenmeto.util.EmptyUtil;
import com.fenmeto.util.RandomGUID;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Transfer adapter for all HTTP based transfer.
 *
 */
public class HTTPTransferAdapter implements ITransferAdapter {

    private static final Logger logger = Logger.getLogger(HTTPTransferAdapter.class);

    
    /**
     * Used in getHttpClient as both the socket read timeout and the wait for a pooled connection:
     * 1000 * 60 * 2 = 120000 ms. Each request reads the field, so setClientTimeout takes effect on
     * the next call.
     */
    private int clientTimeout = 1000 * 60 * 2;   /* Default = 2 Minutes */

    private final long lastFailure = System.currentTimeMillis();
    private final long graceTime = 1000 * 60 * 60 * 30;

    
    /* (non-Javadoc)
     * @see com.fenmeto.everymail.journal.web.interfaces.ITransferAdapter#test(com.fenmeto.everymail.journal.web.interfaces.ITransferServer)
     */
    public boolean test(ITransferServer server) throws TransferException {
        // The client carries clientTimeout and the server's proxy settings, so a test goes over
        // the same route as real transfers.
        HttpClient client = this.getHttpClient(server, this.clientTimeout);
        
        GetMethod method = null;
        try {
            // A plain GET of the server URL with no payload; only whether the server answers, and
            // with which status, is checked.
            method = new GetMethod(server.getUrl());
            int result = client.executeMethod(method);
            // Any other status, such as 401 or 500, returns false rather than throwing, whatever
            // the server type; only exceptions are split by server type below.
            if(result == HttpStatus.SC_OK) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            /* If the transfer server is an archive server, just return false.  Otherwise,
             * this is a real problem that the calling processor needs to understand. */
            if(server instanceof ArchiveServer) {
                logger.warn(
                    new StringBuilder("Unable to connect to Archive server [")
                        .append(server.getHost())
                        .append("]").toString()
                );
                return false;
            }
            else {
                throw new TransferException(e);
            }
        }
        finally {
            /* Release connection */
            if(method != null) {
                // Runs on every path, including the early returns, so the connection is released
                // after each test.
                method.releaseConnection();
            }
        }
    }


    /* (non-Javadoc)
     * @see com.fenmeto.everymail.journal.web.interfaces.ITransferAdapter#authenticate(com.fenmeto.everymail.journal.web.interfaces.ITransferServer, com.fenmeto.everymail.journal.web.interfaces.ITransferAuthentication)
     */
    public boolean authenticate(ITransferServer server, ITransferAuthentication auth) throws TransferException {
        /* Create authentication payload */
        AuthPayload payload = new AuthPayload();
        payload.setUsername(auth.getUsername());
        payload.setPassword(auth.getPassword());
        
        // handleResponse throws unless the server answers ACK and sets OK before it returns, so a
        // refused login surfaces as a TransferException and this method in practice returns true
        // or throws.
        return this.execute(payload,server).isOK();
    }


    /* (non-Javadoc)
     * @see com.fenmeto.everymail.journal.web.interfaces.ITransferAdapter#createUser(com.fenmeto.everymail.journal.web.interfaces.ITransferServer, com.fenmeto.everymail.journal.web.interfaces.ITransferAuthentication, com.fenmeto.everymail.journal.web.interfaces.IMailbox)
     */
    public boolean createUser(ITransferServer server, ITransferAuthentication auth, IMailbox mailbox) throws TransferException {
        /* If already transferred, bypass transfer attempt and return ok */
        if(!mailbox.isTransferred()) {
            /* Create user creation payload */
            UserPayload payload = new UserPayload();
            payload.setUsername(auth.getUsername());
            payload.setPassword(auth.getPassword());
            payload.setEmailAddress(mailbox.getEmailAddress());
            payload.setName(mailbox.getName());
            payload.setActivate(mailbox.isEnabled());
            payload.setDistributionList(mailbox.isDistributionList());
            
            /* Process mailbox aliases */
            Collection<? extends IMailboxAlias> aliases = mailbox.getMailboxAliases();
            // Aliases are gathered into a HashSet, so an address that appears twice is sent once;
            // when the mailbox has no aliases, setAliases is never called.
            if(!EmptyUtil.isEmpty(aliases)) {
                Collection<String> strAliases = new HashSet<String>();
                for(IMailboxAlias alias : aliases) {
                    strAliases.add(alias.getEmailAddress());
                }
                payload.setAliases(strAliases);
            }
            
            /* Process distribution list members */
            Collection<? extends IMailbox> members = mailbox.getMembers();
            // Members follow the same rule as aliases: duplicates collapse, and an empty or
            // missing member list leaves the payload field unset.
            if(!EmptyUtil.isEmpty(members)) {
                Collection<String> strMembers = new HashSet<String>();
                for(IMailbox member : members) {
                    strMembers.add(member.getEmailAddress());
                }
                payload.setMembers(strMembers);
            }
            
            // Returns true or throws, because execute only returns results that handleResponse
            // marked OK.
            return this.execute(payload,server).isOK();
        }
        
        /* Already created/transferred */
        return true;
    }

    
    /* (non-Javadoc)
     * @see com.fenmeto.everymail.journal.web.interfaces.ITransferAdapter#createContact(com.fenmeto.everymail.journal.web.interfaces.ITransferServer, com.fenmeto.everymail.journal.web.interfaces.ITransferAuthentication, com.fenmeto.everymail.journal.web.interfaces.IMailbox, com.fenmeto.everymail.journal.web.interfaces.IContact)
     */
    public boolean createContact(ITransferServer server, ITransferAuthentication auth, IMailbox mailbox, IContact contact) throws TransferException {
        /* Validate contact transfer flag */
        if(contact.isTransfer()) {
            /* Create contact creation payload */
            ContactPayload payload = new ContactPayload();
            payload.setUsername(auth.getUsername());
            payload.setPassword(auth.getPassword());
            
            /* Configure contact and mailbox information */
            payload.setContactAddress(contact.getBusinessAddress());
            payload.setContactCompany(contact.getCompanyName());
            payload.setContactEmail(contact.getEmailAddress());
            payload.setContactFax(contact.getFaxNumber());
            payload.setContactMobile(contact.getMobileNumber());
            payload.setContactName(contact.getDisplayName());
            payload.setContactPhone(contact.getTelephoneNumber());
            payload.setMailbox(mailbox.getEmailAddress());
            
            // A failed send throws from execute instead of returning false.
            return this.execute(payload,server).isOK();
        } else {
            logger.info(
                new StringBuilder("Contact synchronization for [")
                    .append(contact.getDisplayName())
                    .append("] skipped because contact record has transfer disabled.")
                    .toString()
            );
        }
        // Because failures throw, a false return here always means the contact was skipped for
        // having transfer disabled.
        return false;
    }

    
    /* (non-Javadoc)
     * @see com.fenmeto.everymail.journal.web.interfaces.ITransferAdapter#getDomainList(com.fenmeto.everymail.journal.web.interfaces.ITransferServer, com.fenmeto.everymail.journal.web.interfaces.ITransferAuthentication)
     */
    public String getDomainList(ITransferServer server, ITransferAuthentication auth) throws TransferException {
        DomainPayload payload = new DomainPayload();
        payload.setUsername(auth.getUsername());
        payload.setPassword(auth.getPassword());
        
        ITransferResult result = this.execute(payload,server);
        
        // Reaching this line means the server sent ACK; the list is the value of the
        // X-Result-Domain-List response header, looked up in the attribute map that handleResponse
        // built.
        return result.getAttribute("X-Result-Domain-List");
    }
    
    
    /* (non-Javadoc)
     * @see com.fenmeto.everymail.journal.web.interfaces.ITransferAdapter#checkDuplicate(com.fenmeto.everymail.journal.web.interfaces.ITransferServer, com.fenmeto.everymail.journal.web.interfaces.ITransferAuthentication, com.fenmeto.everymail.journal.web.domain.Message)
     */
    public ITransferResult checkDuplicate(ITransferServer server, ITransferAuthentication auth, Message message) throws TransferException {
        DuplicatePayload payload = new DuplicatePayload();
        payload.setUsername(auth.getUsername());
        payload.setPassword(auth.getPassword());
        
        Date sent = message.getDateSent();
        if(sent == null) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(0);
            sent = cal.getTime();
            
            logger.error(
                new StringBuilder("Message [ID:")
                    .append(message.getIdAsString())
                    .append("] has a null sent date. Using date of now [")
                    .append(sent)
                    .append("] for dupe test. SHOULD NEVER HAPPEN!").toString()
            );
        }
        payload.setDateSentFromDate(sent);
        
        try {
            payload.getDateSentAsDate();
        }
        catch(Exception e) {
            logger.error("Unable to retrive Sent Date!",e);
        }
        // Fingerprint, Message-ID, sender and subject go with the sent date so the server can
        // match a stored copy; weak checking is switched off.
        payload.setHash(message.getHash());
        payload.setMessageId(message.getMessageId());
        payload.setSenderAddress(message.getSenderAddress());
        payload.setSubject(message.getSubject());
        payload.setWeakCheck(false);
        
        // The whole result is returned, not a boolean, so the caller can read isDuplicate, the
        // recorded date and the fingerprint that handleResult later uses.
        return this.execute(payload,server);
    }

    
    /* (non-Javadoc)
     * @see com.fenmeto.everymail.journal.web.interfaces.ITransferAdapter#checkUpdates(com.fenmeto.everymail.journal.web.interfaces.ITransferServer, com.fenmeto.everymail.journal.web.interfaces.ITransferAuthentication, com.fenmeto.everymail.journal.web.domain.VersionInfo, com.fenmeto.everymail.journal.web.domain.GlobalSettings, java.lang.Integer)
     */
    public ITransferResult checkUpdates(ITransferServer server, ITransferAuthentication auth, VersionInfo info, GlobalSettings settings, Integer maxSystemMessageId) throws TransferException {
        CheckPayload payload = new CheckPayload();
        payload.setUsername(auth.getUsername());
        payload.setPassword(auth.getPassword());
       
        // With a null ID the field is simply not set; an ID of 1234 is sent as the text "1234".
        if(maxSystemMessageId != null) {
            payload.setMaxSystemMessageId(maxSystemMessageId.toString());
        }
        
        return this.execute(payload,server);
    }
    

    /* (non-Javadoc)
     * @see com.fenmeto.everymail.journal.web.interfaces.ITransferAdapter#reIndex(com.fenmeto.everymail.journal.web.interfaces.ITransferServer, com.fenmeto.everymail.journal.web.interfaces.ITransferAuthentication, com.fenmeto.everymail.journal.web.domain.ReIndexJob)
     */
    public ITransferResult reIndex(ITransferServer server, ITransferAuthentication auth, ReIndexJob reIndexJob) throws TransferException {
        
        IndexPayload payload = new IndexPayload();
        payload.setUsername(auth.getUsername());
        payload.setPassword(auth.getPassword());
        // The re-index request goes out with automatic creation and activation both disabled.
        payload.setAutoActivate(false);
        payload.setAutoCreate(false);
        payload.setHash(reIndexJob.getHash());
        // The remote message ID names the stored copy, while the job's own Message-ID header value
        // is sent separately through setMessageIdHeader.
        payload.setMessageId(reIndexJob.getRemoteMessageId());
        payload.setSenderAddress(reIndexJob.getSenderAddress());
        payload.setRecipients(reIndexJob.getRecipients());
        payload.setMailboxAddress(reIndexJob.getMailboxAddress());
        payload.setJournalMailbox(reIndexJob.isJournalMailbox());
        payload.setMessageIdHeader(reIndexJob.getMessageId());
        payload.setMessageSubject(reIndexJob.getSubject());
        // The sent date travels as epoch milliseconds; a missing date falls back to the current
        // clock time, and the warning records which message lacked one.
        if(reIndexJob.getDateSent() != null) {
            payload.setMessageDate(reIndexJob.getDateSent().getTime());
        } else {
            logger.warn(
                new StringBuilder("Re-Index job for message with Message-ID[")
                    .append(reIndexJob.getMessageId())
                    .append("] does not have a send date.  Using current date.").toString()
            );
            payload.setMessageDate(System.currentTimeMillis());
        }
        
        return this.execute(payload,server);
    }

    
    /* (non-Javadoc)
     * @see com.fenmeto.everymail.journal.web.interfaces.ITransferAdapter#transfer(com.fenmeto.everymail.journal.web.interfaces.ITransferServer, com.fenmeto.everymail.journal.web.interfaces.ITransferAuthentication, com.fenmeto.everymail.journal.web.interfaces.ITransferRate, com.fenmeto.everymail.journal.web.interfaces.ITransferFactory, com.fenmeto.everymail.journal.web.domain.Message, com.fenmeto.everymail.journal.web.interfaces.ITransferMailItem)
     */
    public ITransferResult transfer(
        ITransferServer server, ITransferAuthentication auth, ITransferRate rate, ITransferFactory factory,
        Message message, ITransferMailItem mail) throws TransferException {
     
        ITransferResult tResult = null;
        HttpMethod method = null;
        TransferPayload payload = null;
        
        try {
            // A null rate skips this check and the transfer proceeds without a rate. A rate of
            // exactly 0 returns null without contacting the server, so callers must handle a null
            // result.
            if(rate != null && rate.getBitRate() == 0) {
                logger.error("Encountered 0 bit rate on transfer schedule.  We should not be transferring now and will abort transfer.");
                return null;
            }
     
            /* Configure HTTP Client */
            HttpClient client = this.getHttpClient(server, this.clientTimeout);
            
            /* Get transfer payload */
            payload = factory.getTransferPayload(mail,message,server,auth);

            /* Get Version */
            float version = 0;
            // A failed version lookup is only reported; the request still goes out with version 0.
            try {
                VersionService versionService = ServiceLocator.locate(VersionService.class);
                version = versionService.getCurrentVersion();
            } catch (ServiceException e) {
                ErrorHandler.handleError(e, "Failed to obtain application version information during payload transfer");
            }
            
            /* Build method */
            method = WebUtils.parseMethod(version, payload,server,rate);
            
            /* Execute rest call */
            int result = client.executeMethod(method);
            
            /* Handle http failures */
            HTTPService.throwHTTPResponse(method, result);
            
            /* Handle response */
            tResult = this.handleResponse(method, server);
        }
        catch(IOException e) {
            throw new TransferException(e);
        }
        catch (HTTPResponseException e) {
            throw new TransferException(e);
        }
        catch (PayloadException e) {
            throw new TransferException(e);
        }
        catch (Exception e) {
            // This catch-all means every failure leaves as a new TransferException, including
            // runtime exceptions and a TransferException already thrown by handleResponse, which
            // ends up wrapped.
            throw new TransferException(e);
        }
        finally {
            // The payload file is removed whether or not the transfer worked. payload is still
            // null when the factory call failed, so nothing is removed then, and a payload without
            // a file, or a delete that returns false, only logs a warning naming the path or
            // Unknown.
            if(payload != null) {
                if(payload.getFile() == null || !payload.getFile().delete()) {
                    String path = payload.getFile() == null ? "Unknown" : payload.getFile().getAbsolutePath();
                    logger.warn(
                        new StringBuilder("Failed to remove transfer file [")
                            .append(path)
                            .append("] after transfer").toString()
                    );
                }
            }
            
            if(method != null) {
                // Released after the file cleanup, on success and on failure alike.
                method.releaseConnection();
            }
        }
        
        return tResult;
    }


    /* (non-Javadoc)
     * @see com.fenmeto.everymail.journal.web.interfaces.ITransferAdapter#handleResult(com.fenmeto.everymail.journal.web.interfaces.ITransferServer, com.fenmeto.everymail.journal.web.domain.Message, com.fenmeto.everymail.journal.web.interfaces.ITransferResult)
     */
    @SuppressWarnings("incomplete-switch")
    public void handleResult(
        ITransferServer server, Message message, ITransferResult result)
            throws TransferException {
        
        /* Based on the result from the transfer adapter and the message type (inbound
         * or outbound), sets the archive before date for inbound or outbound messages.
         * An archive date is only recorded when the result is a duplicate. */
        if(result != null && result.isDuplicate()) {
            /* Set the fingerprint in the message */
            message.setHash(result.getFingerPrint());
            
            /* We must open a session with the data in order to operate on the message */
            Session session = null;
            Transaction tx = null;
            try {
                /* Open a session and transaction */
                DBService service = ServiceLocator.locate(DBService.class);
                // The session is opened here and closed in the finally block, so it never leaves
                // this method.
                session = service.openSession();
                tx = session.beginTransaction();
                
                /* Load global settings */
                GlobalService globalService = ServiceLocator.locate(GlobalService.class);
                // Settings are loaded through the same session that is flushed and committed
                // below.
                GlobalSettings settings = globalService.loadGlobalSettings(session);
                
                /* Lets set the correct archive date if message type is inbound (0) or outbound (1) */
                switch(message.getMessageType()) {
                    // Keeps the earliest recorded date: an empty setting takes the recorded date,
                    // and a stored date is replaced only by an earlier one, so a duplicate
                    // recorded after the stored date changes nothing. getDateRecorded must not be
                    // null once a date is stored, because before is called on it.
                    case Message.MESSAGE_TYPE_INBOUND :
                        if(settings.getArchiveInboundBeforeDate() == null) {
                            settings.setArchiveInboundBeforeDate(result.getDateRecorded());
                        }
                        else {
                            if(result.getDateRecorded().before(settings.getArchiveInboundBeforeDate())) {
                                settings.setArchiveInboundBeforeDate(result.getDateRecorded());
                            }
                        }
                        break;
                    // The same earliest-date rule applies to outbound messages, which keep their
                    // own setting.
                    case Message.MESSAGE_TYPE_OUTBOUND :
                        if(settings.getArchiveOutboundBeforeDate() == null) {
                            settings.setArchiveOutboundBeforeDate(result.getDateRecorded());
                        }
                        else {
                            if(result.getDateRecorded().before(settings.getArchiveOutboundBeforeDate())) {
                                settings.setArchiveOutboundBeforeDate(result.getDateRecorded());
                            }
                        }
                        break;
                }
                
                /* Flush and commit session work */
                session.flush();
                // Message types other than inbound and outbound leave the settings untouched, but
                // the flush and commit still run.
                tx.commit();
            }
            catch(ExchangeSyncException e) {
                // ExchangeSyncException is the only exception that rolls back here, and only while
                // the transaction is still active; it is then rethrown as a TransferException.
                if(tx != null && tx.isActive()) {
                    tx.rollback();
                }
                throw new TransferException(e);
            }
            finally {
                /* Always close session */
                if(session != null) {
                    session.close();
                }
            }
        }
    }


    /* (non-Javadoc)
     * @see com.fenmeto.everymail.journal.web.interfaces.ITransferAdapter#init()
     */
    public void init() throws TransferException {
        /* NO-OP.  Implementation is not needed. */
    }

    

    
    /**
     * @return Returns the clientTimeout.
     */
    public int getClientTimeout() {
        return clientTimeout;
    }
    /**
     * Set the client timeout that will be used when execute
     * an HTTP or HTTPS transfer operation.
     * 
     * @param clientTimeout the clientTimeout to set
     */
    public void setClientTimeout(int clientTimeout) {
        // Value in milliseconds; it applies to requests started after this call, because each
        // request builds its client from this field.
        this.clientTimeout = clientTimeout;
    }
    
    
    
    /**
     * Gets a configured HTTPClient associated with this particular
     * transfer that can be used to execute API calls.
     * 
     * @return HttpClient
     */
    protected HttpClient getHttpClient(ITransferServer server, int timeout) {
        /* Construct client */
        HttpClient client = HTTPService.getClientForHttpHost(server); 
                
        /* Configure socket timeouts and safety */
        HttpClientParams params = new HttpClientParams();
        // A new params object replaces the client's params, so the socket read timeout and the
        // wait for a pooled connection both use the given timeout, 120000 ms with the default.
        params.setSoTimeout(timeout);
        params.setConnectionManagerTimeout(timeout);
        
        /* Set configuration */
        client.setParams(params);
        
        /* Configure proxy */
        return this.doProxy(client,server);
    }
    
    
    /**
     * Configure HTTPClient to execute proxy transfers if needed.
     * 
     * @param client
     * @param server
     * @return
     */
    private HttpClient doProxy(HttpClient client, ITransferServer server) {  
        /* Check to see if we should be using a proxy to communicate
         * with remote host */
        if(server.isUseProxy()) {
            // The proxy host and port come from the server record. Credentials are scoped to that
            // same host and port and are set only when a proxy user name is present, so a proxy
            // without a user gets no credentials.
            client.getHostConfiguration().setProxy(server.getProxyHost(), server.getProxyPort());
            
            AuthScope scope = new AuthScope(server.getProxyHost(),server.getProxyPort());
            if(!EmptyUtil.isEmpty(server.getProxyUser())) {
                client.getState().setProxyCredentials(
                        scope,
                        new UsernamePasswordCredentials(server.getProxyUser(),server.getProxyPass())
                );
            }
        }
        // Returns the same client it was given, changed in place.
        return client;
    }
    
    
    /**
     * Executes a transfer payload against the specified exchange server.
     * 
     * @param payload
     * @return ITransferResult
     * @throws TransferException
     */
     protected TransferResult execute(IPayload payload, ITransferServer server) throws TransferException {
        HttpMethod method = null;
        // Unlike transfer, there is no catch-all, so a TransferException from handleResponse
        // reaches the caller unchanged and runtime exceptions pass through unwrapped.
        try {
            /* Configure HTTP Client */
            HttpClient client = this.getHttpClient(server, this.clientTimeout);
            
            /* Get Version */
            float version = 0;
            // As in transfer, a failed version lookup is logged and version 0 is used; this
            // overload of parseMethod takes no transfer rate.
            try {
                VersionService versionService = ServiceLocator.locate(VersionService.class);
                version = versionService.getCurrentVersion();
            } catch (ServiceException e) {
                ErrorHandler.handleError(e, "Failed to obtain application version information during payload transfer");
            }
            
            /* Build method */
            method = WebUtils.parseMethod(version,payload,server);
            
            /* Execute rest call */
            int result = client.executeMethod(method);

            /* Handle http failures */
            HTTPService.throwHTTPResponse(method, result);
            
            /* Handle response */
            return this.handleResponse(method, server);
        }
        catch(IOException e) {
            throw new TransferException(e);
        }
        catch (HTTPResponseException e) {
            throw new TransferException(e);
        }
        catch (PayloadException e) {
            throw new TransferException(e);
        }
        finally {
            /* Release connection */
            if(method != null) {
                // Runs on success and on failure, so each payload call releases its connection.
                method.releaseConnection();
            }
        }
     }
     
     
     /**
      * Handle an {@link HttpMethod} response 
      * 
      * @return ITransferResult
      */
     private TransferResult handleResponse(HttpMethod method, ITransferServer server) throws TransferException {
        TransferResult tResult = new TransferResult();
        String response = null;
       
        Header[] headers = method.getResponseHeaders();
        if(headers != null) {
            // Every response header is copied into a TreeMap keyed by header name. When a name
            // repeats, the last value wins, and String ordering makes the keys case-sensitive.
            Map<String,String> attributes = new TreeMap<String,String>();
            for(int i = 0; i < headers.length; i++) {
                attributes.put(headers[i].getName(),headers[i].getValue());
            }
            tResult.setAttributes(attributes);
        }
                
        /* Gather headers to add to response object */
        Header header = method.getResponseHeader("X-Result");
        if(header != null) {
            // A missing X-Result header leaves response null, which the check below treats as a
            // failure.
            response = header.getValue();
        }
        
        /* Configure response based on OK or err */
        if(response != null && response.equalsIgnoreCase("ACK")) {
            /* Attempt to determine if message was a duplicate */
            Header hDupe = method.getResponseHeader("X-Result-Duplicate");
            
            /* Attempt to determine if message was created OK and should be re-indexed */
            Header hReIndex = method.getResponseHeader("X-Result-ReIndex");
            
            /* Attempt to read the date recorded */
            Header hDate = method.getResponseHeader("X-Result-Date");
            
            /* Attempt to read the message fingerprint */
            Header hHash = method.getResponseHeader("X-Result-Hash");
            
            /* Process data based on header information */
            if(hDupe != null) {
                // Boolean.parseBoolean gives true only for "true" in any letter case; values such
                // as "yes" or "1" give false.
                String strDupe = hDupe.getValue();
                tResult.setDuplicate(Boolean.parseBoolean(strDupe));
            }
            if(hReIndex != null) {
                String strReIndex = hReIndex.getValue();
                tResult.setReIndex(Boolean.parseBoolean(strReIndex));
            }
            if(hDate != null) {
                /* Tries to parse date value using default format.  If error occurs,
                 * just error but don't stop the insertion of the record */
                String strDate = hDate.getValue();
                if(strDate != null) {
                    try {
                        // The shared date format is locked while parsing so concurrent responses
                        // do not use it at the same time; a parse error is only reported and
                        // leaves the recorded date unset.
                        synchronized (IResultHeader.DATE_FORMAT) {
                            tResult.setDateRecorded(IResultHeader.DATE_FORMAT.parse(strDate));
                        }
                    } 
                    catch (ParseException e) {
                        ErrorHandler.handleError(e,new StringBuilder("Error parsing date [").append(strDate).append("]").toString());
                    }
                }
            }
            if(hHash != null) {
                // For duplicates, handleResult later copies this fingerprint into the message.
                tResult.setFingerPrint(hHash.getValue());
            }
            
            /* Handle content if file payload */
            Header hStream = method.getResponseHeader("X-Stream-Result");
            if(hStream != null) {
                try {
                    // The body is saved only when this header reads true; otherwise it is never
                    // read here.
                    boolean bStream = Boolean.parseBoolean(hStream.getValue());
                    if(bStream) {
                        InputStream in = method.getResponseBodyAsStream();
                        try {
                            // A random GUID makes the name unique for each response: ExchangeSync-
                            // followed by the GUID, placed in the system temp directory.
                            String name = new StringBuilder("ExchangeSync-")
                                .append(RandomGUID.getInstance().getRandomGUIDSafe())
                                .toString();
                            File file = new File(FileUtils.getTempDirectory(),name);
                            
                            // hasFailed stays true until the body is fully piped and the file is
                            // attached to the result, so any failure along the way deletes the
                            // partial file in the finally below.
                            boolean hasFailed = true;
                            try {
                                FileOutputStream fout = new FileOutputStream(file);
                                try {
                                    StreamPipe.pipe(in,fout);
                                    // From here the temp file belongs to the result; nothing in
                                    // this class deletes it afterwards.
                                    tResult.setDataSource(file);
                                    hasFailed = false;
                                }
                                catch(ReadException e) {
                                    // Read and write errors from the pipe become IOExceptions, so
                                    // the outer catch turns them into a single TransferException.
                                    throw new IOException(e);
                                }
                                catch(WriteException e) {
                                    throw new IOException(e);
                                }
                                finally {
                                    IOUtils.closeQuietly(fout);
                                }
                            }
                            finally {
                                if(hasFailed) {
                                    file.delete();
                                }
                            }
                        }
                        finally {
                          // The response stream is closed even when the file copy fails.
                          IOUtils.closeQuietly(in);
                        }
                    }
                }
                catch(IOException e) {
                    throw new TransferException(e);
                }
            }
            
            /* Transfer is OK */
            tResult.setOK(true);
            
            /* Notify result processor */
            ITransferServer.IResultProcessor resultProcessor = server.maybeGetResultProcessor();
            // The server's result processor, if there is one, sees only successful results, after
            // OK is set and the flags and file are filled in.
            if(resultProcessor != null) {
                resultProcessor.notifyResult(tResult);
            }
            
            /* Return result */
            return tResult;
        } else {
            // Any reply whose X-Result is not ACK, a missing header included, fails here; the
            // X-Message header supplies the reason, or None when it is absent.
            Header hMsg = method.getResponseHeader("X-Message");
            String msg = "None";
            if(hMsg != null) {
                msg = hMsg.getValue();
            }
            /* Transfer failure. */
            throw new TransferException(
                new StringBuilder("Transfer to remote server failed.  Response message is: ")
                    .append(msg)
                    .toString()
            );
        }
     }

     
     /* (non-Javadoc)
	 * @see com.fenmeto.everymail.journal.web.interfaces.ITransferAdapter#createTransferProtocol()
	 */
	public TransferProtocol createTransferProtocol() {
        // Describes this adapter as the protocol with id HTTP and stores this class's fully
        // qualified name as its adapter.
        TransferProtocol protocol = new TransferProtocol();
        protocol.setAdapter(HTTPTransferAdapter.class.getName());
        protocol.setId("HTTP");
        return protocol;
    }
}
