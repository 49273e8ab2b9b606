/*
 * A single shared instance periodically checks the archive server for new system messages and
 * emails any that are unread. The base class's worker thread calls process() once per wait period.
 * Each call opens its own session and closes it in the finally block. The server is queried only
 * when it is active and its transfer adapter's test passes. Any exception leaves process() after
 * the session is closed and is handled and counted by the base run loop.
 */
package com.fenmeto.everymail.journal.web.synchronize;

import com.fenmeto.everymail.journal.config.ApplicationProperties;
import com.fenmeto.everymail.journal.config.ServiceSettings;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.bean.status.SystemMessageStatus;
import com.fenmeto.everymail.journal.web.domain.ArchiveServer;
import com.fenmeto.everymail.journal.web.interfaces.ITransferAdapter;
import com.fenmeto.everymail.journal.web.model.ArchiveServerService;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.SystemMessageService;
import com.fenmeto.everymail.journal.web.transfer.factory.TransferAdapterFactory;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class SystemMessageSynchronizer extends SimpleSynchronizer
{
   private final static Logger logger = Logger.getLogger(SystemMessageSynchronizer.class);
   /**
    * Created eagerly when the class loads, so ApplicationProperties must be ready by the first use
    * of this class.
    */
   private static final SystemMessageSynchronizer instance = new SystemMessageSynchronizer();
   

   public static final SystemMessageSynchronizer getInstance()
   {
         return instance;
   }
   
   private SystemMessageSynchronizer()
   {
      ServiceSettings settings = ApplicationProperties.getInstance().getSettings();
      // The base thread raises any wait under 30000 ms to 30000 when it starts.
      setWaitTime(settings.getSystemMessageWait());
   }

   @Override
   public void destroy() throws Exception
   {
      /* nothing really to do here */
   }

   @Override
   public void init(Session session) throws Exception
   {
      /* nothing really to do here */
   }

   @Override
   public void process() throws Exception
   {
      // Stays null until openSession returns; the finally block passes it on either way.
      Session session = null;
      int newMessages = 0;
      
      try
      {
         logger.info("Checking for new system messages");
         
         DBService service = ServiceLocator.locate(DBService.class);
         SystemMessageService systemMessageService = ServiceLocator.locate(SystemMessageService.class);
         ArchiveServerService archiveServerService = ServiceLocator.locate(ArchiveServerService.class);
         
         session = service.openSession();
         ArchiveServer server = archiveServerService.loadArchiveServer(session);
         
         // If the server is inactive or the adapter test fails, newMessages stays 0, so nothing is
         // sent and the log reports 0 messages.
         if (server.isActive())
         {
            ITransferAdapter transferAdapter = TransferAdapterFactory.getInstance().getAdapter(server);
            if (transferAdapter.test(server))
            {
               newMessages = systemMessageService.checkNewMessages(session, server, true);
            }
            
         }
         
         logger.info("System message check complete.  [" + newMessages + "] messages recorded.");
         
         // Unread messages are sent only in a cycle that recorded new ones, so a cycle that finds
         // none sends nothing.
         if (newMessages > 0)
         {
            SystemMessageStatus.getInstance().flush();
            int numSent = systemMessageService.sendUnreadMessages(session, true);
            logger.info("Delivered.  [" + numSent + "] system messages via email.");
         }
         
      }
      finally
      {
         // Closing here runs before an exception reaches SimpleSynchronizer's loop, which reports
         // it and may stop the thread once maxErrors is reached.
         DBService.closeSession(session);
      }
      
   }
   
   
   
}
