/*
 * Mail store host with a form-based authentication switch and its URI; IMailStoreFlavor creates
 * instances and exposes a form-auth default.
 */
package com.fenmeto.everymail.journal.web.interfaces;

public interface IExchangeMailStoreHost extends IMailStoreHost
{
    public boolean isFormBasedAuth();
    public void setFormBasedAuth(boolean formBasedAuth);
    public void setFormBasedAuthUri(String formBasedAuthUri);
    public String getFormBasedAuthUri();    
}
