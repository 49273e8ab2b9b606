package com.fenmeto.everymail.journal.web.model;

import com.fenmeto.everymail.journal.Version;
import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.GlobalSettings;
import com.fenmeto.everymail.journal.web.domain.VersionInfo;
import com.fenmeto.everymail.journal.web.util.HibernateUtils;

import java.util.Date;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Reads and raises the application version, stored as a float in VersionInfo or, as a fallback, in
 * the global settings.
 */
public class VersionService extends ServiceBase {

    // Initialize our Log4J logger
    private static Logger logger = Logger.getLogger(VersionService.class);
    
    /**
     * <p>Returns the version of the applications
     * database and resources.  The method compares what is known to the database
     * to what is found in the system resources and returns the newer one.</p>
     * 
     * @return the application version
     */
    public float getCurrentVersion() {
        // The resource version is the floor; the database can only raise it. Any failure,
        // including opening the session, is logged and the resource version is returned.
        float version = Version.VERSION;
        // First, look at what is stored in the database
        Session session = null;
        try {
            DBService dbService = ServiceLocator.locate(DBService.class);
            session = dbService.openSession();
            float dbVersion = getDatabaseVersion(session);
            if (dbVersion > version) version = dbVersion;
        } catch (Exception e) {
            ErrorHandler.handleWarning(
                e,
                "Failed to obtain application version information from the database"
            );
        } finally {
            DBService.closeSession(session);
        }
        return version;
    }
    
    /**
     * <p>Returns the version of the applications
     * database and resources.  The method compares what is known to the database
     * to what is found in the system resources and returns the newer one.</p>
     * 
     * @param session the <code>Session</code>
     * @return the application version
     */
    public float getCurrentVersion(Session session) throws ServiceException {
        // Unlike the no-argument form, database errors propagate to the caller.
        float version = Version.VERSION;
        // First, look at what is stored in the database
        float dbVersion = getDatabaseVersion(session);
        if (dbVersion > version) version = dbVersion;
        return version;
    }    
    
    /**
     * <p>Returns the current version of the database and its schema.
     * Falls back to the version in the global settings when no version
     * information can be loaded.</p>
     * 
     * @param session the <code>Session</code>
     * @return the version of the database and schema
     * @throws ServiceException when an error occurs while getting the current database version
     */
    public float getDatabaseVersion(Session session) throws ServiceException {
        // Overwritten on both paths. An exception from the global settings fallback is not caught
        // here and propagates.
        float version = 1.0f;
        try {
            VersionInfo versionInfo = loadVersionInfo(session);
            // A missing record is treated as a failure so it takes the same fallback path as a
            // query error.
            if (versionInfo == null) throw new ServiceException("VersionInfo load query returned null");
            version = versionInfo.getVersion();
        } catch (Exception e) {
            logger.warn("Failed to locate VersionInfo data, regressing to Global Settings",e);
            GlobalService globalService = ServiceLocator.locate(GlobalService.class);
            GlobalSettings settings = globalService.loadGlobalSettings(session);
            version = settings.getVersion();
        }
        return version;
    }
    
    /**
     * <p>Loads the version information for this database.  If no
     * such information exists, null is returned</p>
     * 
     * @param session the database <code>Session</code>
     * @return the version information for this database
     */
    public VersionInfo loadVersionInfo(Session session) {
        // Get the version info
        VersionInfo info = load(session,1,VersionInfo.class);
        
        // The fallback query has no ordering or filter.
        if (info == null) {
            // Fall back to the first version info record found
            String hql = "from VersionInfo";
            Query q = session.createQuery(hql);
            info = (VersionInfo)HibernateUtils.getUniqueResult(q);
            if (info != null) {
                logger.warn("Could not find version info under ID [1].  Returning first instance found ["
                    + info.getIdAsString() + "]"
                );
            }
        }
        return info;
    }
    
    /**
     * <p>Returns the current version of the database and its schema.
     * Falls back to the version in the global settings when no version
     * information can be loaded.</p>
     * 
     * @return the version of the database and schema
     */
    public float getDatabaseVersion() {
        // Returned when the session cannot be opened or both lookups fail.
        float version = 1.0f;
        Session session = null;
        try {
            DBService dbService = ServiceLocator.locate(DBService.class);
            session = dbService.openSession();
            version = getDatabaseVersion(session);
        } catch (Exception e) {
            ErrorHandler.handleWarning(
                e,
                "Failed to obtain application version information from the database."
                + "  Returning [" + version + "] as version"
            );
        } finally {
            DBService.closeSession(session);
        }
        return version;
    }    
    
    /**
     * <p>Updates the current application version (if the version parameter
     * is greater than the version currently registered in the database)</p>
     * 
     * @param version the version to set
     * 
     * @return the version parameter
     */
    public float updateApplicationVersion(float version) {
        Session session = null;
        Transaction tx = null;
        try {
            DBService dbService = ServiceLocator.locate(DBService.class);
            session = dbService.openSession();
            VersionInfo versionInfo = null;
            GlobalSettings settings = null;
            // Same lookup as getDatabaseVersion, but it keeps whichever entity supplied the value
            // so that entity can be updated.
            float dbVersion = 1.0f;
            try {
                // Get the version info
                versionInfo = loadVersionInfo(session);
                if (versionInfo == null) throw new ServiceException("VersionInfo load query returned null");
                dbVersion = versionInfo.getVersion();
            } catch (Exception e) {
                logger.warn("Failed to locate VersionInfo data, regressing to Global Settings",e);
                GlobalService globalService = ServiceLocator.locate(GlobalService.class);
                settings = globalService.loadGlobalSettings(session);
                dbVersion = settings.getVersion();
            }
            // Only raises the stored version. For example, stored 2.1 and argument 2.0 writes
            // nothing. An equal value also writes nothing.
            if (dbVersion < version) {
                tx = session.beginTransaction();
                // settings is non-null only on the fallback path. The loaded entity is changed in
                // the session and written on commit without an explicit save.
                if (versionInfo != null) {
                    versionInfo.setVersion(version);
                    versionInfo.setDateUpdated(new Date());
                } else if (settings != null) {
                    settings.setVersion(version);
                }
                tx.commit();
            }
        } catch (Exception e) {
            if (tx != null && tx.isActive()) tx.rollback();
            // Errors are logged, not thrown.
            ErrorHandler.handleError(
                e,
                "Failed to update application version information"
            );
        } finally {
            DBService.closeSession(session);
        }
        // Returns the argument whether or not it was stored.
        return version;
    }

}
