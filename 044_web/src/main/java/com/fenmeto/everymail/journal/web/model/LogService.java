package com.fenmeto.everymail.journal.web.model;

import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.interfaces.ILogWriter;
import com.fenmeto.everymail.journal.log.Log4JLogWriter;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.service.ProcessHandle;
import com.fenmeto.everymail.journal.web.domain.Log;
import com.fenmeto.everymail.journal.web.log.ThreadedLogWriter;
import com.fenmeto.everymail.journal.web.util.HibernateUtils;

import java.util.Date;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

public class LogService extends ServiceBase {
	
    /**
     * This is null until init runs, so the log methods below throw NullPointerException if called
     * before then.
     */
    private ILogWriter writer;
    
    /**
     * Performs the destruction of the logging service.  A call is made to the
     * writer object in order to finish logging.  A threaded writer is given up
     * to 10 seconds to finish and is interrupted if it is still running.
     * <p>
     * 
     * After logging has ended, the base superclass destroy is called
     * @exception ServiceException
     */
    @Override
    public void destroy() throws ServiceException {
    	
    	if (writer != null) {
	    	// Terminate the writer
	    	writer.finish();
	
	    	// Check type
	    	if (writer instanceof ThreadedLogWriter) {

	    		ThreadedLogWriter tWriter = (ThreadedLogWriter)writer;
	    		try {
	    			// Waits at most 10 seconds for the writer thread after finish. An interrupt
	    			// while waiting is swallowed, and the finally block still interrupts a writer
	    			// that is alive.
	    			tWriter.join(10000);
	    		} catch (InterruptedException e) {
	    			
	    		} finally {
	    			// Still running after the wait, so interrupt the writer thread.
	    			if (tWriter.isAlive()) tWriter.interrupt();
	    		}
	    	}
    	}

		// The base service is destroyed only after the writer has finished or been interrupted.
		super.destroy();
    }
    
    /* (non-Javadoc)
     * @see com.fenmeto.everymail.journal.web.model.ServiceBase#init()
     */
    @Override
    public void init() throws ServiceException {

    	super.init();
    	
		// Both cases currently use the Log4J writer
		if (ProcessHandle.getInstance().getProcess() != null
				&& !ProcessHandle.getInstance().getProcess().isStopped()) {
			
			writer = new Log4JLogWriter();
		
		} else {
			
			writer = new Log4JLogWriter();
		}
    }
    
    /**
     *  Returns all logs, newest first
     *  
     * @param session
     * 			The Hibernate Session to use
     * @return
     * 			Returns all logs
     * @throws ServiceException
     */
    public List<Log> listAll(Session session) throws ServiceException {
    	String hql = "select l from Log l order by l.dateCreated desc";
    	Query query = session.createQuery(hql);
    	return query.list();
    }
    
    /**
     * Deletes all logs.
     * 
     * @param session
     * 			The Hibernate Session to use
     * @throws ServiceException
     */
    public void deleteAll(Session session) throws ServiceException {
    	// This is a bulk delete with no transaction of its own, so it runs in whatever transaction
    	// the caller has open.
    	String hql = "delete from Log";
    	Query query = session.createQuery(hql);

    	query.executeUpdate();
    }
   
    /**
     * Returns the creation date of the log entry with id 1, which serves as
     * the incept date of the log table.
     * 
     * @param session
     * 			The Hibernate Session
     * @return
     * 			The incept date, or <code>Null</code> if there is no such entry
     * @throws ServiceException
     */
    public Date getInceptDate(Session session) throws ServiceException {
    	
    	// Returns null when no log row with id 1 exists, for instance after deleteAll.
    	String hql = "select dateCreated from Log L where L.id=1";
    	Query query = session.createQuery(hql);
    	
    	return (Date) HibernateUtils.getUniqueResult(query);
    }
    
    /**
     * Logs an informational message via the writer
     * @param message
     * 			The message to write
     */   
	public final void logInfo(String message) {
		writer.logInfo(message);
	}
	
    /**
     * Logs a warning message via the writer
     * @param message
     * 			The message to write
     */
	public final void logWarning(String message) {
		writer.logWarn(message);
	}
	
    /**
     * Logs an error message via the writer
     * @param message
     * 			The message to write
     */
	
	public final void logError(String message) {
		writer.logError(message);
	}
	
    /**
     * Locates the LogService and writes the message as information
     * 
     * @param message
     * 			The message to write
     */
	public static final void writeInfo(String message) {
		// A lookup failure is printed and swallowed, so a log call never throws
		// ExchangeSyncException to its caller. The message is then lost.
		try {
			LogService service = ServiceLocator.locate(LogService.class);
			service.logInfo(message);
		} catch (ExchangeSyncException e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Locates the LogService and writes the message as a warning
     * 
     * @param message
     * 			The message to write
     */
	public static final void writeWarning(String message) {
		try {
			LogService service = ServiceLocator.locate(LogService.class);
			service.logWarning(message);
		} catch (ExchangeSyncException e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Locates the LogService and writes the message as an error
     * 
     * @param message
     * 			The message to write
     */
	public static final void writeError(String message) {
		try {
			LogService service = ServiceLocator.locate(LogService.class);
			service.logError(message);
		} catch (ExchangeSyncException e) {
			e.printStackTrace();
		}
	}

}
