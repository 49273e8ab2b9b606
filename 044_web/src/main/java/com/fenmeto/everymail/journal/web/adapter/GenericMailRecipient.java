/*
 * Mail recipient with an address and a recipient type, whose equality and hash go by the address
 * text regardless of case.
 */
package com.fenmeto.everymail.journal.web.adapter;

import com.fenmeto.everymail.journal.web.interfaces.IMailRecipient;

import javax.mail.internet.InternetAddress;

public class GenericMailRecipient implements IMailRecipient {

    private InternetAddress address;
    private IMailRecipient.Type recipientType;
    
    
    public InternetAddress getAddress () {
        return address;
    }

    
    public IMailRecipient.Type getRecipientType () {
        return recipientType;
    }

    
    public void setAddress (InternetAddress address) {
        this.address = address;
    }

    
    public void setRecipientType (IMailRecipient.Type recipientType) {
        this.recipientType = recipientType;
    }
    
    
    public boolean equals (Object obj) {
        IMailRecipient that = (IMailRecipient)obj;
        if (this.address != null && that.getAddress() != null)
            return this.address.getAddress().equalsIgnoreCase(that.getAddress().getAddress());
        return super.equals(obj);
    }
    
    
    /**
     * Lower-casing before hashing keeps the hash consistent with the case-insensitive equals, so
     * the two example addresses produce the same hash.
     */
    public int hashCode () {
        if (this.address != null)
            return this.address.getAddress().toLowerCase().hashCode();
        return super.hashCode();
    }


    public int compareTo (IMailRecipient o) {
        if (this.address != null)
            return this.address.getAddress().compareToIgnoreCase(o.getAddress().getAddress());
        
        if (equals(o))
            return 0;
        
        return 1;
    }
}
