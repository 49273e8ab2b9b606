package com.fenmeto.everymail.journal.web.bean;

import com.fenmeto.mail.SMTPMail;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds three address maps, each keyed by the exact address string with a count object per
 * address. Each map stays null until its first add, so its getter returns null until then.
 */
public class ImportFile implements Serializable {

    private static final long serialVersionUID = 2886955812711448782L;

    private Map<String, EmailAddressCount> knownAddresses;
    private Map<String, EmailAddressCount> unknownAddresses;
    private Map<String, EmailAddressCount> externalAddresses;
    private File file;
    private String messageId;
    private String messageHash;
    /**
     * Transient, so mail is not serialized and is null after deserialization, while the other
     * fields are restored.
     */
    private transient SMTPMail mail;
    private boolean exists;
    private boolean error;
    private String errorMessage;
    
    public ImportFile() {
        super();
    }

    /**
     * @return the file
     */
    public File getFile() {
        return file;
    }

    /**
     * @param file the file to set
     */
    public void setFile(File file) {
        this.file = file;
    }

    /**
     * @return the knownAddresses
     */
    public Map<String, EmailAddressCount> getKnownAddresses() {
        return knownAddresses;
    }

    /**
     * @param knownAddresses the knownAddresses to set
     */
    public void setKnownAddresses(Map<String, EmailAddressCount> knownAddresses) {
        this.knownAddresses = knownAddresses;
    }

    /**
     * @return the unknownAddresses
     */
    public Map<String, EmailAddressCount> getUnknownAddresses() {
        return unknownAddresses;
    }

    /**
     * @param unknownAddresses the unknownAddresses to set
     */
    public void setUnknownAddresses(Map<String, EmailAddressCount> unknownAddresses) {
        this.unknownAddresses = unknownAddresses;
    }

    /**
     * @return the messageHash
     */
    public String getMessageHash() {
        return messageHash;
    }

    /**
     * @param messageHash the messageHash to set
     */
    public void setMessageHash(String messageHash) {
        this.messageHash = messageHash;
    }

    /**
     * @return the messageId
     */
    public String getMessageId() {
        return messageId;
    }

    /**
     * @param messageId the messageId to set
     */
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * @return the exists
     */
    public boolean isExists() {
        return exists;
    }

    /**
     * @param exists the exists to set
     */
    public void setExists(boolean exists) {
        this.exists = exists;
    }

    /**
     * @return the mail
     */
    public SMTPMail getMail() {
        return mail;
    }

    /**
     * @param mail the mail to set
     */
    public void setMail(SMTPMail mail) {
        this.mail = mail;
    }
    
    /**
     * Locking on this instance covers both creating the map and updating it, so two concurrent
     * first adds cannot create separate maps and lose a count.
     */
    public synchronized void addUnknownAddress(String address, String name) {
        if(unknownAddresses == null)
            unknownAddresses = new HashMap<String, EmailAddressCount>();
        addAddress(unknownAddresses, address, name);
    }
    
    public synchronized void addKnownAddress(String address, String name) {
        if(knownAddresses == null)
            knownAddresses = new HashMap<String, EmailAddressCount>();
        addAddress(knownAddresses, address, name);
    }
    
    public synchronized void addExternalAddress(String address, String name) {
        if(externalAddresses == null)
            externalAddresses = new HashMap<String, EmailAddressCount>();
        addAddress(externalAddresses, address, name);
    }
    
    private synchronized void addAddress(Map<String, EmailAddressCount> addresses, String address, String name) {
        // A null address is a valid HashMap key and is counted like any other address.
        EmailAddressCount count = addresses.get(address);
        if(count == null) {
            count = new EmailAddressCount();
            count.setAddress(address);
            count.setName(name);
        }
        count.increment();
        // Only a new entry needs this put. For an existing entry it stores the same object again.
        addresses.put(address, count);
    }

    /**
     * @return the error
     */
    public boolean isError() {
        return error;
    }

    /**
     * @param error the error to set
     */
    public void setError(boolean error) {
        this.error = error;
    }

    /**
     * @return the errorMessage
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * @param errorMessage the errorMessage to set
     */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * @return the externalAddresses
     */
    public Map<String, EmailAddressCount> getExternalAddresses() {
        return externalAddresses;
    }

    /**
     * @param externalAddresses the externalAddresses to set
     */
    public void setExternalAddresses(Map<String, EmailAddressCount> externalAddresses) {
        this.externalAddresses = externalAddresses;
    }
        
    
}
