/*
 * Manages application-wide settings held in the GlobalSettings row and writes helper files that
 * open the web interface. getGlobalDomainList returns the archive server's domains from the cached
 * list stored in that row. It refreshes the list through TransferService and stores the new list
 * and sync time in a transaction when forced, when no sync has happened yet, or when the sync
 * interval has passed. The stored comma-separated list is turned into a sorted, lower-case set.
 * The file helpers write a .url shortcut or a launch.vbs script in the application root, both
 * pointing at this machine's address and service port.
 */
package com.fenmeto.everymail.journal.web.model;

import com.fenmeto.everymail.journal.config.ApplicationProperties;
import com.fenmeto.everymail.journal.config.ServiceSettings;
import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.util.Utils;
import com.fenmeto.everymail.journal.web.domain.GlobalSettings;
import com.fenmeto.everymail.journal.web.interfaces.ITransferAuthentication;
import com.fenmeto.everymail.journal.web.interfaces.ITransferServer;
import com.fenmeto.everymail.journal.web.util.HibernateUtils;
import com.fenmeto.util.EmptyUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.io.FileUtils;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class GlobalService extends ServiceBase
{
    public GlobalService() {}

    /**
     * Loads all GlobalSettings rows and takes the single result through
     * HibernateUtils.getUniqueResult, so the settings are kept as one row.
     */
    public GlobalSettings loadGlobalSettings(Session session)
    {
        String hql = "from GlobalSettings";
        Query query = session.createQuery("from GlobalSettings");

        return (GlobalSettings) HibernateUtils.getUniqueResult(query);
    }

    public Set<String> getGlobalDomainList(Session session, ITransferServer server, ITransferAuthentication auth) throws ServiceException
    {
        return getGlobalDomainList(session, server, auth, false);
    }

    /**
     * Returns null when the stored list is null or empty after any refresh, otherwise a sorted set
     * of domains.
     */
    public Set<String> getGlobalDomainList(Session session, ITransferServer server, ITransferAuthentication auth, boolean forceUpdate) throws ServiceException
    {
        Set<String> domains = null;

        GlobalSettings settings = loadGlobalSettings(session);

        String domainList = settings.getArchiveServerDomainList();
        
        Calendar cal = Calendar.getInstance();
        // The interval is stored in milliseconds; dividing by 1000 and negating turns it into
        // seconds to go back from now. For example 3600000 gives -3600, so the cutoff is one hour
        // ago and a sync older than that triggers a refresh.
        int interval = ((int) (settings.getDomainListSynchronizeInterval() / 1000)) * -1;
        cal.add(Calendar.SECOND, interval);
        
        if (forceUpdate || settings.getLastDomainSyncDate() == null || settings.getLastDomainSyncDate().before(cal.getTime()))
        {
            Transaction tx = null;

            try
            {
                TransferService transferService = ServiceLocator.locate(TransferService.class);
                // The remote fetch happens before the transaction begins, so a failed fetch leaves
                // the stored list and sync date unchanged.
                domainList = transferService.getServerDomainList(session, auth);

                tx = session.beginTransaction();

                // The setters change the entity loaded in this session, so the commit writes both
                // the new list and the new sync time.
                settings.setArchiveServerDomainList(domainList);
                settings.setLastDomainSyncDate(new Date());

                tx.commit();
            }
            catch (Exception e)
            {
                // Rolls back only a transaction that was actually started and is still active,
                // then rethrows as ServiceException; the cached list is not returned as a
                // fallback.
                if (tx != null && tx.isActive())
                {
                    tx.rollback();
                }

                throw new ServiceException(e);
            }
        }

        if (domainList != null)
        {
            domains = parseDomainList(domainList);
        }

        return domains;
    }

    /**
     * Splits on one or more commas with surrounding spaces, lower-cases each part, and stores the
     * parts in a TreeSet, which sorts them and drops duplicates. For example " B.com ,
     * a.org,,b.COM " gives {a.org, b.com}. An empty input gives null.
     */
    private Set<String> parseDomainList(String domainList)
    {
        Set<String> domainSet = null;

        if (!EmptyUtil.isEmpty(domainList))
        {
            domainSet = new TreeSet<String>();

            String[] domains = domainList.trim().split("\\s*[,]+\\s*");

            for (int i = 0; i < domains.length; i++)
            {
                domainSet.add(domains[i].toLowerCase());
            }
        }

        return domainSet;
    }

    @Deprecated
    public File createApplicationShortcut() throws ServiceException
    {
        File file = null;

        try
        {
            ServiceSettings settings = ApplicationProperties.getInstance().getSettings();

            String url = "http://" + InetAddress.getLocalHost().getHostAddress() + ":" + settings.getServicePort() + "/";

            file = new File(Utils.getRootPath(), settings.getApplicationName() + ".url");

            FileOutputStream fout = null;

            try
            {
                fout = new FileOutputStream(file);

                File icoPath = FileUtils.getFile(Utils.getRootPath(), "resources", "exchangesync.ico");
                fout.write(Utils.createWebShortCut(url, icoPath.getPath()).getBytes());
                fout.flush();
            }
            finally
            {
                // A failure while closing the file is only logged as a warning, so the file is
                // still returned.
                if (fout != null)
                {
                    try
                    {
                        fout.close();
                    }
                    catch (IOException e)
                    {
                        ErrorHandler.handleWarning(e, "Error closing shortcut file");
                    }
                }
            }
        }
        catch (IOException e)
        {
            throw new ServiceException(e);
        }

        return file;
    }

    public File createWin32LaunchFile() throws ServiceException
    {
        try
        {
            ServiceSettings settings = ApplicationProperties.getInstance().getSettings();

            String url = "http://" + InetAddress.getLocalHost().getHostAddress() + ":" + settings.getServicePort();

            File file = new File(Utils.getRootPath(), "launch.vbs");

            FileOutputStream fout = null;

            try
            {
                // Uses the platform line separator, and the script text is written with the
                // platform default encoding.
                String newLine = System.getProperty("line.separator");

                StringBuffer buffer = new StringBuffer();
                buffer.append("Set WshShell = WScript.CreateObject(\"WScript.Shell\")");
                buffer.append(newLine);
                buffer.append("WshShell.Run \"");
                buffer.append(url);
                buffer.append("\"");
                buffer.append(newLine);
                buffer.append("Set WshShell = Nothing");

                fout = new FileOutputStream(file);
                fout.write(buffer.toString().getBytes());
                fout.flush();
            }
            finally
            {
                if (fout != null)
                {
                    try
                    {
                        fout.close();
                    }
                    catch (IOException e)
                    {
                        ErrorHandler.handleWarning(e, "Error closing stream for launch file");
                    }
                }
            }

            return file;
        }
        catch (IOException e)
        {
            // I/O errors, including a failed local address lookup, are wrapped as
            // ServiceException.
            throw new ServiceException(e);
        }
    }
}
