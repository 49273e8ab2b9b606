package com.fenmeto.everymail.journal.web.init;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.service.ProcessHandle;
import com.fenmeto.everymail.journal.util.Utils;
import com.fenmeto.everymail.journal.web.bean.HotFixResult;
import com.fenmeto.everymail.journal.web.db.sql.SqlScript;
import com.fenmeto.everymail.journal.web.domain.Licence;
import com.fenmeto.everymail.journal.web.error.handler.EmailNotificationErrorHandler;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.DerbyService;
import com.fenmeto.everymail.journal.web.model.GlobalService;
import com.fenmeto.everymail.journal.web.model.HotfixService;
import com.fenmeto.everymail.journal.web.model.LicenceService;
import com.fenmeto.everymail.journal.web.model.ServiceService;
import com.fenmeto.everymail.journal.web.model.Synchronizers;
import com.fenmeto.everymail.journal.web.model.VersionService;
import com.fenmeto.everymail.journal.web.util.DBStatus;
import com.fenmeto.everymail.journal.web.util.WebUtils;
import com.fenmeto.io.LoggingOutputStream;
import com.fenmeto.struts.security.StrutsSecurityManager;
import com.fenmeto.util.EmptyUtil;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.HashMap;

import javax.servlet.http.HttpServlet;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Singleton that runs application startup once on a background thread and tears the application
 * down on another.
 */
public final class SystemInitialiser {
  
  /**
   * Global Log4j Logger
   */
  private static Logger logger = Logger.getLogger(SystemInitialiser.class);
  
  private static final SystemInitialiser instance = new SystemInitialiser();


  private Creator creator;
  private Destroyer destroyer;
  private Thread creatorThread;
  private Thread destroyerThread;
  private EmailNotificationErrorHandler errorHandler;
  
  /**
   * Volatile so callers of isInitialised()/isInitialising() on other threads see the Creator
   * thread's writes without locking.
   */
  private volatile boolean initialised = false;
  private volatile boolean initialising = false;
  
  
  public static SystemInitialiser getInstance() { return instance; }
  
  /**
   * Sets the System Initialisation into motion on another thread
   * 
   * @param context HttpServlet that provides access to web application
   *                context data
   */
  public synchronized void initialise(HttpServlet context) {
    // initialised is never reset, so once startup has finished, even after a fatal error or
    // destroy(), further calls do nothing; a restart of the web application loads this class anew.
    if (!initialised && !initialising) {
      initialising = true; //prevents secondary thread attempt
      creator = new Creator(context);
      creatorThread = new Thread(creator, Creator.class.getName());
      creatorThread.start();
    }
  }
  /**
   * Tear down the entire application
   */
  public synchronized void destroy() {
    // Each call starts a new teardown thread.
    destroyer = new Destroyer();
    destroyerThread = new Thread(destroyer, Destroyer.class.getName());
    destroyerThread.start();
  }
  
  /**
   * Separate thread that does the heavy lifting.
   *
   */
  private class Creator implements Runnable {

    HttpServlet context;
    
    public Creator(HttpServlet context) {
      this.context = context;
    }
    
    /**
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
      try {
        
        // Set the global logger level
        try
        {
          // A failure here is logged and startup continues.
          Utils.setGlobalLogLevel();
        }
        catch (Exception e) {
          ErrorHandler.handleError(e, "Error setting logging level");
        }
         
        logger.info("Redirecting standard out...");
        
        /*
         * Redirect the stdout and stderr streams to the logger
         */
        HashMap<String, Level> nonDefaultLogger = new HashMap<String, Level>();
  
        // Messages from Commons HTTP client about the selected authentication scheme are logged at debug level
        nonDefaultLogger.put("org.apache.commons.httpclient.auth.AuthChallengeProcessor - Basic authentication scheme selected", Level.DEBUG);
        nonDefaultLogger.put("org.apache.commons.httpclient.auth.AuthChallengeProcessor - NTLM authentication scheme selected", Level.DEBUG);
  
  
        // Both streams autoflush and log at INFO, apart from the entries in nonDefaultLogger.
        // Stderr is logged at INFO as well.
        System.setOut(new PrintStream(new LoggingOutputStream(logger, Level.INFO, nonDefaultLogger), true));
        System.setErr(new PrintStream(new LoggingOutputStream(logger, Level.INFO, nonDefaultLogger), true));
  
  
        logger.info("Registering ErrorHandler(s)...");
        // Register the handlers for error
        errorHandler = new EmailNotificationErrorHandler();
        ErrorHandler.registerHandler(errorHandler);
        
        // If running from service, print the service arguments if there are any
        if (ProcessHandle.getInstance().getProcess() != null) {
          String[] args = ProcessHandle.getInstance().getProcess().getArgs();
          if (args != null) {
            for (int i = 0; i < args.length; i++)
              logger.info("Process Argument " + i + ": " + args[i]);
          }
        }       

        logger.info("Initialising security configuration");
        StrutsSecurityManager.getInstance().init(this.context.getServletContext().getResourceAsStream("/WEB-INF/struts-security.xml"));

        DerbyService dbservice = ServiceLocator.locate(DerbyService.class);
        
        //check out the database
        //build scripts from context parameter input
        InputStream testStream = 
          Thread.currentThread().getContextClassLoader().getResourceAsStream(this.context.getInitParameter("test-script"));

        InputStream scriptStream = 
          Thread.currentThread().getContextClassLoader().getResourceAsStream(this.context.getInitParameter("create-script"));
          
        SqlScript checkScript = null;
        SqlScript createScript = null;
        // Each stream is closed in its own try, so a failure closing one, or an exception from
        // loading or initialising, still lets the other be closed.
        try {
          checkScript = SqlScript.loadScript(testStream);
          createScript = SqlScript.loadScript(scriptStream);
          
          logger.info("Initialising database status...");
          dbservice.initialiseDBStatus(createScript, checkScript);
          
        } finally {
          try {
            if (testStream != null) testStream.close();
          } catch (Exception ex) {
            ErrorHandler.handleError(ex, "Failed to close database test script file");
          }
          try {
            if (scriptStream != null) scriptStream.close();
          } catch (Exception ex) {
            ErrorHandler.handleError(ex, "Failed to close database create script file");
          }
        }
        
        logger.info("Applying HotFixes");
        // Relies on the status set by initialiseDBStatus() above, so hotfixes must stay after it.
        if (DBStatus.getInstance().getStatus() != DBStatus.DBSTATUS.NOT_FOUND) {
          //only do hotfixes if we have a database already
          VersionService vservice = ServiceLocator.locate(VersionService.class);
          float currentVersion = vservice.getCurrentVersion();
          float dbVersion = vservice.getDatabaseVersion();
          logger.info("Current Application Version is " + currentVersion);
          logger.info("Current Database Version is " + dbVersion);
          
          HotfixService updateService = ServiceLocator.locate(HotfixService.class);
          HotFixResult result = updateService.processUpdates(true, dbVersion);
          // Hotfix failures are only warned about; startup carries on.
          if (!result.isSuccess()) {
            logger.warn("Some hotfix updates failed.  See logs.");
            if (result.getMessage() != null) { logger.warn(result.getMessage()); }
          }
          
          if (result.isHotfixesApplied()) {
            // update the dbstatus to the current version if we managed to do any hotfixes
            logger.info("Updating database status to reflect hotfix application.");
            // The status is refreshed only when at least one hotfix was applied.
            dbservice.updateDBStatus();
          }
        } else {
          logger.info("Hotfix updates skipped as database does not currently exist.");
        }
                
        GlobalService globalService = 
          ServiceLocator.locate(GlobalService.class);
        ServiceService serviceService = 
          ServiceLocator.locate(ServiceService.class);
        // The status is read again here because updateDBStatus() may have changed it. Any status
        // other than OK skips the purge, licence and service steps, but the launcher is still
        // created.
        if (DBStatus.getInstance().getStatus() == DBStatus.DBSTATUS.OK) {
          DBService dbService = 
            ServiceLocator.locate(DBService.class);
          
          Session session = null;
          try {
            session = dbService.openSession();
          
          
            logger.info("Clearing temp and transfer locations");
            //clear transfer files
            try {
              String transferPath = WebUtils.getTransferPath(session);
              String tempPath = WebUtils.getTempPath();
    
              File txPath = new File(transferPath);
              File tmpPath = new File(tempPath);
              logger.info("Removed [" + Utils.deleteDirectory(txPath, false) + "] files from [" + transferPath + "]");
              logger.info("Removed [" + Utils.deleteDirectory(tmpPath, false) + "] files from [" + tempPath + "]");
            } catch (Exception ex) {
              // A purge failure does not stop startup.
              ErrorHandler.handleError(ex, "Error purging temp files");
            }
    
    
            LicenceService licenceService = 
              (LicenceService)ServiceLocator.locate(LicenceService.class);
  
            Licence licence = licenceService.loadLicence(session);
            
            // A key is generated only for an existing licence with an empty key. Failure is rolled
            // back and logged, and startup continues.
            if (licence != null && EmptyUtil.isEmpty(licence.getProductKey())) {
              Transaction tx = null;
              try {
                tx = session.beginTransaction();
                
                licence.setProductKey(licenceService.generateLicenceKey());
                tx.commit();
              } catch (Exception ex) {
                if (tx != null && tx.isActive()) {
                  tx.rollback();
                }
                ErrorHandler.handleError(ex, "Error updating licence information");
              }              
            }
            
            //resume the synchronizers
            serviceService.resumeSynchronizers(session);
            // Synchronizers are resumed before application services start, using the same session.
            serviceService.startApplicationServices(session);
          } finally {
            // The session is closed even if resuming or starting services throws.
            if (session != null) { session.close(); }
          }                    
        }
        
        logger.info("Creating launcher...");
        globalService.createWin32LaunchFile();       

      } catch (Exception ex) {
          // Any exception not caught earlier ends startup here and skips all later steps.
          ErrorHandler.handleError(ex, "Fatal error during application start");
      } finally {
        // initialised becomes true even after a fatal error, so it means startup has finished, not
        // that it succeeded.
        initialised = true;
        initialising = false;     
      }
    } 
  }
  
  /**
   * Each teardown step has its own try, so one failure does not skip the rest. The error handler
   * is dropped first, then services stop, then synchronizers, then the database.
   */
  private class Destroyer implements Runnable {
    public void run() {
      // ErrorHandler is the launcher's and outlives this web application's classes; it keeps one
      // handler per class name, so this one goes first to let the next start register its own.
      if (errorHandler != null) {
        ErrorHandler.unRegisterHandler(errorHandler);
      }

      try {
        ServiceService serviceService = 
          ServiceLocator.locate(ServiceService.class);
        //stop all services
        serviceService.stopApplicationServices();
      }
      catch (Exception ex) {
        ErrorHandler.handleError(ex, "Failure stopping system services");
      }
      
      try {
        logger.info("Stopping all synchronizers");
        Synchronizers.getInstance().stopAll();
      } catch (Exception ex) {
        ErrorHandler.handleError(ex, "Failure stopping system synchronizers");
      }            
  
      try {
        logger.info("Shutting down database");
        DerbyService service = 
          ServiceLocator.locate(DerbyService.class);
        service.shutdownDB();
        logger.info("Database shutdown");
      } catch (Exception ex) {
        ErrorHandler.handleError(ex, "Failure shutting down internal database");
      }      
  
      try {
        logger.info("Stopping service locator");
        // Runs last because every earlier step looks up its service through ServiceLocator.
        ServiceLocator.shutdown();
        logger.info("Service locator stopped");
  
      } catch (Exception ex) {
        ErrorHandler.handleError(ex, "Failure during system shutdown");
      }        
    }
  }

  /**
   * Returns flag denoting whether the initialisation process
   * is completed
   */
  public boolean isInitialised() { return this.initialised; }
  /**
   * Returns flag denoting whether initialisation process is
   * currently running
   */
  public boolean isInitialising() { return this.initialising; }
}
