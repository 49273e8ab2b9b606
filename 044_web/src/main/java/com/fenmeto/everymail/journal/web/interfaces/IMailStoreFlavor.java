/*
 * Per-server-type strategy that supplies mailbox paths, HTTP defaults (port, SSL, form-based auth,
 * root and authentication paths), the envelope and standard mail parsers, and factories for
 * authenticators and hosts. It also resolves a StoreProtocol through a Hibernate Session, which
 * may fail with ServiceException.
 */
package com.fenmeto.everymail.journal.web.interfaces;

import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.web.domain.StoreProtocol;

import org.hibernate.Session;

public interface IMailStoreFlavor
{
    public String getMailboxPath(IMailbox mailbox);
    public String getMailboxPath(IAuthenticator authenticator);
    public String getDefaultHttpAuthenticationPath();
    public String getDefaultHttpRootPath();
    public boolean isFormBasedAuthDefault();
    public boolean isSSLDefault();
    public int getDefaultPort();
    public IEnvelopeMailParser getEnvelopeParser();
    public IEnvelopeMailParser getStandardParser();
    public StoreProtocol getStoreProtocol(Session session) throws ServiceException;
    public IMailStoreAuthenticator newMailStoreAuthenticatorInstance();
    public IExchangeMailStoreHost newExchangeMailStoreHostInstance();
    public String getName();
}
