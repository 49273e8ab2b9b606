package com.fenmeto.everymail.journal.web.synchronize;

import com.fenmeto.everymail.journal.error.ErrorHandler;

import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Runs process() over and over on one background thread, waiting waitTime milliseconds between
 * runs. Subclasses supply process(), init() and destroy().
 */
public abstract class SimpleSynchronizer
{
   private final static Logger logger = Logger.getLogger(SimpleSynchronizer.class);
   
   private Syncher syncher;
   
   private Thread syncherThread = null;
   private long waitTime = 60000; 
   private long waitStarted = 0;
   private boolean start = true;
   private int maxErrors = -1;
   private int errorCount = 0;
   
   private Object stopLock = new Object();
   

   public SimpleSynchronizer(long waitTime)
   {
      this.waitTime = waitTime;
   }
   
   
   public SimpleSynchronizer()
   {
      
   }
   
   private class Syncher implements Runnable
   {
      private volatile boolean running = false;
      
      @Override
      public void run()
      {

         start = true;
         // The 30000 ms minimum is applied only once, when the thread starts. A later
         // setWaitTime() below it is honoured; only values of zero or less are replaced, further
         // down.
         if (waitTime < 30000)
         {
            logger.warn("Wait time is too brief [" + waitTime + "] for [" + syncherThread.getName() + "].  A minimum time of [" + 30000 + "] will be imposed.");
            waitTime = 30000;
         }
         
         long localWaitTime;
         
         while (running)
         {  
            try
            {
               // start is true only on the first pass. When isRunOnStart() returns false, that
               // pass skips process() and goes straight to the wait.
               if (start == false || isRunOnStart())
               {
                  process();
               }
               

            }
            catch (Exception e)
            {
               ErrorHandler.handleError(e, "Error processing jobs in [" + SimpleSynchronizer.this.getClass().getSimpleName() + "]");
               // maxErrors of zero or less means unlimited errors. errorCount is never reset after
               // a successful pass, so the limit counts all errors, not just consecutive ones.
               if (maxErrors > 0)
               {
                  errorCount++;
                  if (errorCount >= maxErrors)
                  {
                     logger.error("[" + SimpleSynchronizer.this.getClass().getSimpleName() + "] exceeded maximum number of errors [" + maxErrors +"] and will shut down.");
                     running = false;
                  }
               }
               
            }
            finally
            {
               start = false;
               // This waits on the Syncher monitor, the same one stop() and wake() lock and
               // notify. Because running is checked while holding it, a stop() that lands between
               // process() and the wait still ends the loop.
               synchronized (this)  /* Allow a stop call to execute */
               {
                  if (running)
                  {
                     try
                     {
                        localWaitTime = getWaitTime();
                        
                        // wait(0) would block until notified. A non-positive wait is therefore
                        // stored as 1000 ms.
                        if (localWaitTime <= 0)
                        {
                           waitTime = 1000L; /* make sure it doesn't overrun */
                           localWaitTime = waitTime;
                        }
                        
                        if (logger.isDebugEnabled())
                           logger.debug("[" + syncherThread.getName() + "] will run again in [" + waitTime + "] milliseconds ([" + (waitTime  / 1000L / 60L) + "] minutes)");
                        // Read by getTimeToNextRunMilliseconds() to report the time left in this
                        // wait.
                        waitStarted = System.currentTimeMillis();
                        // Returns on timeout, on wake() (running process() early) or on stop()
                        // (ending the loop).
                        wait(localWaitTime);
                     }
                     catch (InterruptedException e)
                     {
                        /* do nothing really..we'll just rerun */
                     }
                  }
               }
            }
            
         }
         /* notify any threads in waitforstop threads */
         synchronized (stopLock)
         {
            // Releases any waitForStop() callers once the loop has exited.
            stopLock.notifyAll();
         }
         
      }

      
      /***
       * Calling stop will not necessarily stop the thread immediately.  The thread may
       * currently be running the process() method.  If it is, the thread will stop once
       * the execution of process() completes.
       */
      private synchronized void stop()
      {
         running = false;
         notifyAll(); /* notify any waiting threads */
      }
      
      /****
       * Will "wake" the syncher thread and have it execute the process() method.
       */
      private synchronized void wake()
      {
         notifyAll();
      }
      
      
      
      public synchronized boolean isRunning()
      {
         return running;
      }
   }
   
   
   /**
    * Ignored when no thread has been started or the loop has ended.
    */
   public void wake()
   {
      if (syncher != null)
      {
         if (syncher.isRunning())
            syncher.wake();
      }
   }
   
   /***
    * Calling stop will not necessarily stop the thread immediately.  The thread may
    * currently be running the process() method.  If it is, the thread will stop once
    * the execution of process() completes.
    */
   public synchronized void stop() throws Exception
   {
      try
      {
         if (syncher != null && syncher.isRunning())
         {
            logger.info("Stopping [" + this.getClass().getSimpleName() + "]");
            syncher.stop();
         }
         else
         {
            logger.info("Stop called on [" + this.getClass().getSimpleName()  + "] but a thread is not running.  Stop request will be ignored.");
         }
      }
      finally
      {
         destroy();
      }
   }
   
   /**
    * Throws a RuntimeException only if the thread is still alive after the full timeout has
    * passed.
    */
   public synchronized void waitForStop(long timeout)
   {
      long waited = 0;
      boolean stopped = true;
      if (syncherThread != null && syncherThread.isAlive())
      {
         synchronized (stopLock)
         {
            try
            {
               // Checked again under stopLock. If the thread ended and notified before the lock
               // was taken, waiting here would otherwise last the whole timeout.
               if (syncherThread.isAlive())
               {
                  waited = System.currentTimeMillis();
                  stopLock.wait(timeout);
                  // The thread notifies just before it ends, and start() ignores a thread that is
                  // still alive, so its end is awaited too.
                  syncherThread.join(Math.max(1, timeout - (System.currentTimeMillis() - waited)));
                  waited = System.currentTimeMillis() - waited;
               }
            }
            catch (InterruptedException e)
            {
              /* not much to do here */
            }
         }
         

         if (syncherThread != null && syncherThread.isAlive())
         {
            if (waited >= timeout)
            {
               stopped = false;
               throw new RuntimeException("Timeout [" + timeout + "] waiting for [" + this.getClass().getSimpleName() + "] to stop");
            }
         }
      }
      
      if (stopped)
         logger.info("[" + this.getClass().getSimpleName() + "] Stopped.");
   }
   
 
   public boolean isRunning()
   {
      if (syncher != null)
      {
         if (syncher.isRunning())
            return true;
      }
      return false;
   }
   
   
   /**
    * init() is called on every start(), including when a thread is already running and the request
    * is ignored.
    */
   public synchronized void start(Session session) throws Exception
   {
      init(session);
      
      if (syncherThread != null && syncherThread.isAlive())
      {
         logger.warn("Start called on [" + this.getClass().getSimpleName()  + "] but a thread is already running.  Start request will be ignored.");
      }
      else
      {
         logger.info("Starting [" + this.getClass().getSimpleName() + "]");
         
         // The same Syncher is reused across restarts, so its running flag and the error count
         // carry over.
         if (syncher == null)
            syncher = new Syncher();
         
         // running is set here, before the thread is started, so a stop() that follows at once
         // is not lost.
         if (syncher.isRunning() == false)
         {
            syncher.running = true;
            syncherThread = new Thread(syncher, this.getClass().getSimpleName());
            syncherThread.start();
         }
      }

   }
   
   /***
    *
    * Override this method to indicate if the process method 
    * will be run as soon as the thread is started or wait for 
    * the first waitTime to expire.
    *  
    */
   public boolean isRunOnStart()
   {
      return true;
   }
   
   
   public long getWaitTime()
   {
      return waitTime;
   }


   public void setWaitTime(long waitTime)
   {
      this.waitTime = waitTime;
   }
   
   /***
    * Limits the number of errors that can occur before
    * the thread will be stopped and the process considered faulted.
    * A value of zero or less indicates that there can be unlimited errors.
    */
   public int getMaxErrors()
   {
      return maxErrors;
   }


   /***
    * Limits the number of errors that can occur before
    * the thread will be stopped and the process considered faulted.
    * A value of zero or less indicates that there can be unlimited errors.
    */
   public void setMaxErrors(int maxErrors)
   {
      this.maxErrors = maxErrors;
   }


   public abstract void process() throws Exception;
   
   /**
    * This gets called during start() before the run() method is executed.
    */
   public abstract void init(Session svcSession) throws Exception;
   
   /**
    * This gets called at the end of stop().
    */
   public abstract void destroy() throws Exception;
   
   /**
    * @return A <code>Date</code> representing the next time 
    * the <code>process()</code> method will execute.  If the process
    * is not running, the preferred wait time for synchronizer will be 
    * used.
    */
   public Date getNextRunDate()
   {
      long nextTime;
      
      nextTime = getTimeToNextRunMilliseconds();
      long currentTime = System.currentTimeMillis();
      nextTime += currentTime;     
      
      Calendar cal = Calendar.getInstance();
      cal.setTimeInMillis(nextTime);   
      
      return cal.getTime();
   }
   
   
   /**
    * Example: waitTime 60000 with a wait that began 15000 ms ago gives 45000. Before the first
    * wait, or when no thread is running, the full waitTime is returned. waitStarted is not cleared
    * while process() runs, so the result can go negative then.
    */
   public long getTimeToNextRunMilliseconds()
   {
      long nextTime = 0;
      long currentTime = System.currentTimeMillis();
      long waitTime = this.getWaitTime();

      if (isRunning())
      {
         if (waitStarted > 0)
         {
            nextTime = waitTime - (currentTime - waitStarted);
         }
         else
         {
            nextTime = waitTime;
         }
      }
      else
      {
         nextTime = waitTime;
      }
      
      return nextTime;
   }

}
