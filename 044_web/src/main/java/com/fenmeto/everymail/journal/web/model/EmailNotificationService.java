/*
 * Reads the stored SMTP notification settings and turns them into a Commons Email SimpleEmail that
 * is ready to send. loadEmailNotification fetches the settings row, either in the caller's
 * Hibernate session or in one it opens and closes itself. createDraftEmail fills in the server,
 * sender, credentials and recipients from that row. sendTestEmail adds a subject and body to such
 * a draft and sends it. Failures from the mail library or from the host lookup reach the caller as
 * ServiceException.
 */
package com.fenmeto.everymail.journal.web.model;

import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.config.WebProperties;
import com.fenmeto.everymail.journal.web.domain.EmailNotification;
import com.fenmeto.everymail.journal.web.util.HibernateUtils;
import com.fenmeto.util.EmptyUtil;

import java.net.InetAddress;

import org.apache.commons.mail.SimpleEmail;
import org.hibernate.Query;
import org.hibernate.Session;

public class EmailNotificationService extends ServiceBase
{
    /**
     * Queries every EmailNotification row and passes the query to HibernateUtils.getUniqueResult,
     * so the settings are expected to be stored as a single row; the caller owns the session.
     */
    public EmailNotification loadEmailNotification(Session session) throws ServiceException
    {
        EmailNotification emailNotification = null;

        String hql = "from EmailNotification a";
        Query query = session.createQuery(hql);
        emailNotification = (EmailNotification) HibernateUtils.getUniqueResult(query);

        return emailNotification;
    }

    /**
     * Opens its own session from the located DBService and closes it in finally, so the session is
     * released whether the load returns or throws.
     */
    public EmailNotification loadEmailNotification() throws ServiceException
    {
        DBService dbs = ServiceLocator.locate(DBService.class);

        Session session = null;

        try
        {
            session = dbs.openSession();

            EmailNotification emailNotification = loadEmailNotification(session);

            return emailNotification;
        }
        finally
        {
            DBService.closeSession(session);
        }
    }


    public SimpleEmail createDraftEmail(Session session) throws ServiceException
    {
        try
        {
            EmailNotification emailNotification = loadEmailNotification(session);

            SimpleEmail email = new SimpleEmail();

            if (!EmptyUtil.isEmpty(emailNotification.getUsername()))
            {
                String domain = emailNotification.getDomain();
                String username = emailNotification.getUsername();

                if (!EmptyUtil.isEmpty(domain))
                {
                    username = domain + "\\" + username;
                }

                email.setAuthentication(username, emailNotification.getPassword());
            }

            email.setFrom(emailNotification.getFromEmail());
            // Bounces are directed to the same address as the sender.
            email.setBounceAddress(emailNotification.getFromEmail());
            email.setHostName(emailNotification.getHost());
            email.setSmtpPort(emailNotification.getPort());

            String[] toEmails = emailNotification.getToEmail().split("\\s*[;,]\\s*");

            for (String toAddress : toEmails)
            {
                email.addTo(toAddress);
            }

            // CC is optional; an empty value adds no CC recipients.
            if (!EmptyUtil.isEmpty(emailNotification.getCcEmail()))
            {
                String[] ccEmails = emailNotification.getCcEmail().split("\\s*[;,]\\s*");

                for (String ccAddress : ccEmails)
                {
                    email.addCc(ccAddress);
                }
            }

            return email;
        }
        catch (Exception e)
        {
            // Any failure while reading the settings or adding addresses is wrapped as a
            // ServiceException.
            throw new ServiceException(e);
        }
    }

    public void sendTestEmail(Session session) throws ServiceException
    {
        try
        {          
            SimpleEmail email = createDraftEmail(session);

            // The subject and body both use the tool-name-js property; the body also carries this
            // machine's host name as resolved by InetAddress.getLocalHost.
            email.setSubject(WebProperties.getInstance().getProperty("tool-name-js") + " Test Email");
            StringBuffer msg = new StringBuffer();
            msg.append("\nThis is a test message from ");
            msg.append(WebProperties.getInstance().getProperty("tool-name-js"));
            msg.append("\n\n");
            InetAddress localhost = InetAddress.getLocalHost();

            msg.append("Host Name: ");
            msg.append(localhost.getHostName());
            msg.append("\n");

            email.setMsg(msg.toString());
            // Sends through the host and port set on the draft; send errors and host lookup
            // failures are wrapped below.
            email.send();
        }
        catch (Exception e)
        {
            throw new ServiceException(e);
        }
    }
}
