/*
 * Starts, resumes and describes the five synchronizers held as shared instances in the
 * Synchronizers registry. A synchronizer that is not running is given a callback and a factory,
 * either supplied by the caller or chosen by getCallback and getFactory from its runtime type, and
 * is then started; one that is already running is unpaused or woken instead. resumeSynchronizer
 * maps a status string recorded by ServiceService back onto those actions.
 * getSynchronizerScheduleMessage turns a synchronizer's next run time into display text.
 */
package com.fenmeto.everymail.journal.web.model;

import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizer;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizerCallback;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizerFactory;
import com.fenmeto.everymail.journal.web.synchronize.ContactSynchronizer;
import com.fenmeto.everymail.journal.web.synchronize.ImportSynchronizer;
import com.fenmeto.everymail.journal.web.synchronize.JournalSynchronizer;
import com.fenmeto.everymail.journal.web.synchronize.LdapSynchronizer;
import com.fenmeto.everymail.journal.web.synchronize.MailSynchronizer;
import com.fenmeto.everymail.journal.web.synchronize.callback.ContactSynchronizerCallback;
import com.fenmeto.everymail.journal.web.synchronize.callback.ImportSynchronizerCallback;
import com.fenmeto.everymail.journal.web.synchronize.callback.JournalSynchronizerCallback;
import com.fenmeto.everymail.journal.web.synchronize.callback.LdapSynchronizerCallback;
import com.fenmeto.everymail.journal.web.synchronize.callback.MailSynchronizerCallback;
import com.fenmeto.everymail.journal.web.synchronize.factory.ContactSynchronizerFactory;
import com.fenmeto.everymail.journal.web.synchronize.factory.ImportSynchronizerFactory;
import com.fenmeto.everymail.journal.web.synchronize.factory.JournalSynchronizerFactory;
import com.fenmeto.everymail.journal.web.synchronize.factory.LdapSynchronizerFactory;
import com.fenmeto.everymail.journal.web.synchronize.factory.MailSynchronizerFactory;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class SynchronizerService extends ServiceBase
{
    private final Logger logger = Logger.getLogger( SynchronizerService.class );

    /**
     * SimpleDateFormat is not thread-safe and this one instance is shared by all callers, so it is
     * used only inside the synchronized block below. The pattern gives day, short month name,
     * four-digit year and a 12-hour time with an AM/PM marker, in the default locale.
     */
    static DateFormat dateFormat = new SimpleDateFormat("dd/MMM/yyyy h:mm:ss a");
    
    /**
     * Has three outcomes depending on state: a stopped synchronizer gets the supplied callback and
     * factory and is started, a paused one is unpaused, and a running one is woken.
     */
    public ISynchronizer startSynchronizer( Session session, Class<? extends ISynchronizer> syncronizerClass, ISynchronizerCallback callback, ISynchronizerFactory factory )
		throws ServiceException
    {
        ISynchronizer synchronizer = Synchronizers.getInstance().getSynchronizer( syncronizerClass );

        if ( !synchronizer.isRunning() )
        {
        	// Give it the callback and factory!
        	synchronizer.setCallback( callback );
        	// The callback and factory are set only while the synchronizer is stopped; a running
        	// one keeps those it started with, and the arguments are then ignored.
        	synchronizer.setFactory( factory );

            // And off it goes!
            synchronizer.start();
        }
        else if ( synchronizer.isPaused() )
        {
        	synchronizer.unpause();
        }
        else
        {
        	synchronizer.wake();
        }

        return synchronizer;
    }
    
    /**
     * Same three-way logic as the overload above, except the callback and factory are chosen from
     * the synchronizer's runtime type.
     */
    public ISynchronizer startSynchronizer( Session session, Class<? extends ISynchronizer> syncronizerClass )
		throws ServiceException
    {
        ISynchronizer synchronizer = Synchronizers.getInstance().getSynchronizer( syncronizerClass );

        if ( !synchronizer.isRunning() )
        {
        	// Give it the callback and factory!
        	synchronizer.setCallback( getCallback( synchronizer ) );
        	synchronizer.setFactory( getFactory( synchronizer) );

            // And off it goes!
            synchronizer.start();
        }
        else if ( synchronizer.isPaused() )
        {
        	synchronizer.unpause();
        }
        else
        {
        	synchronizer.wake();
        }

        return synchronizer;
    }

    /**
     * Chooses the factory by the synchronizer's runtime class and calls init before returning it,
     * so callers always get an initialised factory. Init failures reach the caller as
     * ServiceException, either unchanged or wrapped.
     */
    public ISynchronizerFactory getFactory( ISynchronizer synchronizer )
        throws ServiceException
    {
        ISynchronizerFactory factory = null;

        if ( synchronizer instanceof LdapSynchronizer )
            factory = new LdapSynchronizerFactory();
        else if ( synchronizer instanceof JournalSynchronizer )
            factory = new JournalSynchronizerFactory();
        else if ( synchronizer instanceof MailSynchronizer )
            factory = new MailSynchronizerFactory();
        else if ( synchronizer instanceof ContactSynchronizer )
            factory = new ContactSynchronizerFactory();
        else if ( synchronizer instanceof ImportSynchronizer )
            factory = new ImportSynchronizerFactory();

        try
        {
            factory.init();
            return factory;
        }
        catch( Exception e )
        {
            if ( e instanceof ServiceException )
                throw (ServiceException)e;

            throw new ServiceException( e );
        }
    }

    /**
     * Returns the callback that matches the runtime class of one of the five synchronizers, and
     * null for any other class.
     */
    public ISynchronizerCallback getCallback( ISynchronizer synchronizer )
    {
        if ( synchronizer instanceof LdapSynchronizer )
            return new LdapSynchronizerCallback();
        else if ( synchronizer instanceof JournalSynchronizer )
            return new JournalSynchronizerCallback();
        else if ( synchronizer instanceof MailSynchronizer )
            return new MailSynchronizerCallback();
        else if ( synchronizer instanceof ContactSynchronizer )
            return new ContactSynchronizerCallback();
        else if ( synchronizer instanceof ImportSynchronizer )
            return new ImportSynchronizerCallback();

        return null;
    }

    /**
     * <p><code>resumeSynchronizer</code>. Resume the state of the given synchronizer
     * to its state back when the backup was launched.
     */
    public void resumeSynchronizer( Class<? extends ISynchronizer> clazz, String status )
    	throws ServiceException
    {
    	// The status must not be null because equals is called on it; resumeSynchronizers checks
    	// for null before calling this method.
    	ISynchronizer synchronizer = Synchronizers.getInstance().getSynchronizer( clazz );
    	
        logger.info( "Resuming synchronizer [" + clazz.getSimpleName() + "] to status [" + status + "]" );

    	// Matching is exact and case-sensitive; any value other than IDLE, SYNCHRONIZING or PAUSED
    	// makes no change to the synchronizer.
    	if ( status.equals( "IDLE" ) || status.equals( "SYNCHRONIZING" ) )
    	{
    		// The synchronizer was running (that is, it was either synchronizing or idle)
    		if ( synchronizer.isRunning() )
    		{
    			// Of a running synchronizer, one that is paused is unpaused and one that is not is
    			// woken.
    			if ( synchronizer.isPaused() )
    				synchronizer.unpause();
    			else
    				synchronizer.wake();
    		}
    		else
    		{
            	// A stopped synchronizer needs a callback and a factory before start, so the ones
            	// matching its type are set first.
            	synchronizer.setCallback( getCallback( synchronizer ) );
            	synchronizer.setFactory( getFactory( synchronizer) );
    			
    			synchronizer.start();
    		}
    	}
    	else if ( status.equals( "PAUSED" ) )
    	{
    		// The synchronizer was paused when a backup was initiated.
    		// Make sure we set this again to avoid troubles if this is 
    		// the first time we've run the system since the app became active!
    		if ( synchronizer.isRunning() )
    			synchronizer.pause();
    		else
    		{
            	// A synchronizer that is not running is set up and has pause called before start,
            	// so the pause is already requested when it starts running.
            	synchronizer.setCallback( getCallback( synchronizer ) );
            	synchronizer.setFactory( getFactory( synchronizer) );
    			synchronizer.pause();
    			synchronizer.start();
    		}
    	}
    }

    /**
     * Chooses the message from getNextRunTime: a positive value is formatted as a date and time,
     * zero gives "Running Now", and any negative value keeps "Manually"; for example, -1 produces
     * "Manually".
     */
    public String getSynchronizerScheduleMessage( ISynchronizer synchronizer, Date now )
    {
        String message = "Manually";
        
        if ( synchronizer.getNextRunTime() > 0 )
        {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis( synchronizer.getNextRunTime() );
            // Locks the shared formatter so that two threads never format with it at the same
            // time.
            synchronized ( dateFormat )
            {
                message = dateFormat.format( cal.getTime() );
            }
        }
        else if ( synchronizer.getNextRunTime() == 0 )
        {
            message = "Running Now";
        }

        return message;
    }
}
