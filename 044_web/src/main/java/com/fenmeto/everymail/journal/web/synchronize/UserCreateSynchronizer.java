/*
 * A single shared instance runs two steps each cycle of the base worker thread. First it runs a
 * batch of pending user create jobs, then it purges old ones. Each step opens and closes its own
 * session. A ServiceException in either step is reported here and does not prevent the other step.
 * Any other exception leaves process() and is counted by the base loop.
 */
package com.fenmeto.everymail.journal.web.synchronize;

import com.fenmeto.everymail.journal.config.ApplicationProperties;
import com.fenmeto.everymail.journal.config.ServiceSettings;
import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.UserService;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class UserCreateSynchronizer extends SimpleSynchronizer
{
  

   private final static Logger logger = Logger.getLogger(UserCreateSynchronizer.class);
   /**
    * Eager singleton; settings are read when the class loads.
    */
   private static final UserCreateSynchronizer instance = new UserCreateSynchronizer();
   
   
   public static final UserCreateSynchronizer getInstance()
   {
      return instance;
   }
   
   private UserCreateSynchronizer()
   {
      ServiceSettings settings = ApplicationProperties.getInstance().getSettings();
      // Values under 30000 ms are raised to 30000 when the thread starts.
      setWaitTime(settings.getUserCreateWait());
   }
   
   @Override
   public void process() throws Exception
   {
      
      // Settings are fetched on every cycle rather than kept in a field.
      ServiceSettings settings = ApplicationProperties.getInstance().getSettings();
      
      /* run user create jobs */
      int batch = settings.getUserCreateBatch();
      int maxAttempts = settings.getUserCreateMaxAttempts();
      int processed = 0;
      
      if (logger.isDebugEnabled())
         logger.debug("Checking for new user create jobs");

      Session session = null;
      UserService userService = ServiceLocator.locate(UserService.class);
      DBService dbservice = ServiceLocator.locate(DBService.class);
      
      // Catching ServiceException here keeps it from reaching the base loop, so it never counts
      // toward maxErrors.
      try
      {
         session = dbservice.openSession();
         
         processed = userService.runUserCreateJobs(session, batch, maxAttempts, true);
      }
      catch (ServiceException e)
      {
         ErrorHandler.handleError(e, "Error processing user create jobs");
      }
      finally
      {
         DBService.closeSession(session);
      }
      
      if (processed > 0)
         logger.info("[" + processed + "] user create jobs processed");
      
      
      /* purge user create jobs */
      
      if (logger.isDebugEnabled())
         logger.debug("Checking for old user create jobs for purge");
      
      try
      {
         // Reset so that a purge failing before assignment does not log the run count as purged.
         // For example, 5 jobs run and the purge throws, so processed is 0 and nothing is logged.
         processed = 0;
         // Reuses the variable; the first session was already closed in the earlier finally block.
         session = dbservice.openSession();
         processed = userService.purgeUserCreateJobs(session, true);
      }
      catch (ServiceException e)
      {
         ErrorHandler.handleError(e, "Error purging user create jobs");
      }
      finally
      {
         DBService.closeSession(session);
      }
      
      if (processed > 0)
         logger.info("[" + processed + "] user create jobs purged");
      
      
      
   }

   @Override
   public void destroy() throws Exception
   {
      /* nothing to do here */
   }

   @Override
   public void init(Session svcSession) throws Exception
   {
      /* nothing to do here */
   }
   
   

}
