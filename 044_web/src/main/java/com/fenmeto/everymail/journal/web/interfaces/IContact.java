/*
 * Read-only contact record that both mail store contacts and ITransferAdapter.createContact work
 * with, carrying name, phone, address and company fields plus a display name and last-modified
 * date.
 */
package com.fenmeto.everymail.journal.web.interfaces;

import java.util.Date;

// represents the platform agnostic details of a contact.
public interface IContact {
    public String getJobTitle();
    public String getFirstName();
    public String getLastName();
    public String getTelephoneNumber();
    public String getFaxNumber();
    public String getMobileNumber();
    public String getEmailAddress();
    public String getCompanyName();
    public String getBusinessAddress();
    public Date getLastModifiedDate();
    public boolean isTransfer();
    public String getDisplayName();
}
