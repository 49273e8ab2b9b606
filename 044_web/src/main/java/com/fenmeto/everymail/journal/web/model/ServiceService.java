/*
 * Controls the background application services and the five data synchronizers around a backup or
 * shutdown. backoffAll first stops the application services, then records each synchronizer's
 * status into the GlobalSettings loaded through the caller's Hibernate session, and then pauses
 * each synchronizer. resumeAll starts the application services again and uses those recorded
 * statuses to put each synchronizer back into its earlier state. Because of this, the statuses
 * written by pauseSynchronizers (or wakeSynchronizers) are what resumeSynchronizers later reads.
 * Each optional service is started and stopped inside its own try block, so one failure is
 * reported through ErrorHandler and the remaining services are still handled.
 */
package com.fenmeto.everymail.journal.web.model;

import com.fenmeto.everymail.journal.config.ApplicationProperties;
import com.fenmeto.everymail.journal.config.ServiceSettings;
import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.GlobalSettings;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizer;
import com.fenmeto.everymail.journal.web.reporting.StatusReporter;
import com.fenmeto.everymail.journal.web.synchronize.AsynchronousUserCreator;
import com.fenmeto.everymail.journal.web.synchronize.ContactSynchronizer;
import com.fenmeto.everymail.journal.web.synchronize.ImportSynchronizer;
import com.fenmeto.everymail.journal.web.synchronize.JournalSynchronizer;
import com.fenmeto.everymail.journal.web.synchronize.LdapSynchronizer;
import com.fenmeto.everymail.journal.web.synchronize.MailboxDeleteSynchronizer;
import com.fenmeto.everymail.journal.web.synchronize.MailSynchronizer;
import com.fenmeto.everymail.journal.web.synchronize.ReindexSynchronizer;
import com.fenmeto.everymail.journal.web.synchronize.ScheduledBackupSynchronizer;
import com.fenmeto.everymail.journal.web.synchronize.SystemMessageSynchronizer;
import com.fenmeto.everymail.journal.web.synchronize.UserCreateSynchronizer;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class ServiceService extends ServiceBase
{
    /**
     * Instance logger; every method here writes its progress messages through it.
     */
    private final Logger logger = Logger.getLogger( ServiceService.class );

    /**
     * The three values used in the map built by getApplicationServicesStatus: RUNNING and STOPPED
     * come from the service's isRunning, and DISABLED means its enable flag is off.
     */
    private static final String SERVICE_STATUS_RUNNING = "RUNNING";
    private static final String SERVICE_STATUS_STOPPED = "STOPPED";
    private static final String SERVICE_STATUS_DISABLED = "DISABLED";

    /**
     * The five synchronizers that pauseSynchronizers and wakeSynchronizers handle as a group, in
     * the order they are paused or woken. They are the same five whose statuses are stored in
     * GlobalSettings, so a class added here is paused and woken but its status is not recorded or
     * restored unless matching setters and resume calls are also added. The raw Class elements are
     * passed to methods that take Class<? extends ISynchronizer> through an unchecked conversion.
     */
    private static final Class[] ALL_SYNCS =
    { LdapSynchronizer.class,
    MailSynchronizer.class,
    JournalSynchronizer.class,
    ContactSynchronizer.class,
    ImportSynchronizer.class
    };

    /**
     * <p><code>backoffAll</code>. Shut down all services to allow backup or shutdown
     * @param session Data session (required because we may want to save the thread states)
     * @param isTransaction true if the synchronizer states should be recorded within a transaction
     * @throws ServiceException 
     */
    public void backoffAll( Session session, boolean isTransaction, long timeout )
     throws ServiceException
    {
    	// Shut down the other services first
    	stopApplicationServices();
    	
        // Pause all synchronizers
        pauseSynchronizers( session, timeout, isTransaction );
    }
    
    /**
     * <p><code>resumeAll</code>. Start up all services after a backup or shutdown
     */
    public void resumeAll( Session session )
    	throws ServiceException
    {
    	// Application services are started before the synchronizers are resumed, the reverse of
    	// backoffAll, which stops them before pausing. The caller's session is used, so no session
    	// is opened or closed here.
    	startApplicationServices( session );
    	// Restores each synchronizer from the status strings saved in GlobalSettings when they
    	// were paused.
    	resumeSynchronizers( session );
    }
    
    /**
     * <p><code>resumeSynchronizers</code>. Resume the state of the synchronizers
     * from back when the backup was launched.
     */
    public void resumeSynchronizers( Session session )
    	throws ServiceException
    {
        logger.info( "Resuming all synchronizers..." );

    	// Reads back the statuses that pauseSynchronizers or wakeSynchronizers wrote into
    	// GlobalSettings.
    	GlobalService globalService = ServiceLocator.locate(GlobalService.class);
    	GlobalSettings settings = globalService.loadGlobalSettings( session );
    	
    	// With no settings row, nothing is resumed and no exception is raised, so the
    	// synchronizers stay in whatever state they are in.
    	if ( settings != null )
    	{
	        SynchronizerService service = ServiceLocator.locate(SynchronizerService.class);
	        String strDirSyncStatus = settings.getDirectorySyncStatus();
	        String strMailSyncStatus = settings.getMailSyncStatus();
	        String strJournalSyncStatus = settings.getJournalSyncStatus();
	        String strContactSyncStatus = settings.getContactSyncStatus();
	        String strImportSyncStatus = settings.getImportSyncStatus();

	        // A null status is skipped, leaving that synchronizer untouched. resumeSynchronizer
	        // starts or wakes it for IDLE or SYNCHRONIZING, keeps it paused for PAUSED, and does
	        // nothing for any other string.
	        if ( strDirSyncStatus != null ) service.resumeSynchronizer(LdapSynchronizer.class, strDirSyncStatus );
	        if ( strMailSyncStatus != null ) service.resumeSynchronizer( MailSynchronizer.class, strMailSyncStatus );
	        if ( strJournalSyncStatus != null ) service.resumeSynchronizer( JournalSynchronizer.class, strJournalSyncStatus );
	        if ( strContactSyncStatus != null ) service.resumeSynchronizer( ContactSynchronizer.class, strContactSyncStatus );
	        if ( strImportSyncStatus != null ) service.resumeSynchronizer( ImportSynchronizer.class, strImportSyncStatus );
    	}
    }
    
    /**
     * <p><code>wakeSynchronizers</code>. Resume all synchronizers and record the state.
     * @param session Hibernate DB connection
     * @param isTransaction true to run within a transaction that is rolled back if an error occurs
     * @throws ServiceException
     */
    public void wakeSynchronizers( Session session, boolean isTransaction )
    	throws ServiceException
    {
        // Stays null unless isTransaction is set; the rollback test in the catch block checks for
        // null before using it.
        Transaction tx = null;

        logger.info( "Pausing all synchronizers..." );

        try
        {
        	// A transaction is opened only on request; otherwise any transaction the caller
        	// already holds on this session decides whether the status changes are saved.
        	if ( isTransaction )
        		tx = session.beginTransaction();
        		
            // Only synchronizers that report themselves paused are woken, so calling this when
            // nothing is paused changes no synchronizer.
            for ( int i=0; i < ALL_SYNCS.length; ++i )
            	wakeSynchronizer( ALL_SYNCS[i] );

            // Statuses are read after the wake calls, so the recorded values describe the awakened
            // state and a later resumeSynchronizers call reproduces it rather than the paused one.
            GlobalService globalService = ServiceLocator.locate(GlobalService.class);
            GlobalSettings settings = globalService.loadGlobalSettings( session );
            
            settings.setDirectorySyncStatus( Synchronizers.getInstance().getSynchronizerStatus( LdapSynchronizer.class ) );
            settings.setMailSyncStatus( Synchronizers.getInstance().getSynchronizerStatus( MailSynchronizer.class ) );
            settings.setJournalSyncStatus( Synchronizers.getInstance().getSynchronizerStatus( JournalSynchronizer.class ) );
            settings.setContactSyncStatus( Synchronizers.getInstance().getSynchronizerStatus( ContactSynchronizer.class ) );
            settings.setImportSyncStatus( Synchronizers.getInstance().getSynchronizerStatus( ImportSynchronizer.class ) );

            // Commits only the transaction this method opened, never a transaction belonging to
            // the caller.
            if ( isTransaction )
            	tx.commit();
        }
        catch( Exception e )
        {
        	// If we were in a transaction, force a rollback
        	if ( isTransaction && tx != null && tx.isActive() )
        		tx.rollback();
        	
            // The rollback has already run by this point. A ServiceException is rethrown unchanged
            // and any other exception is wrapped, so callers only ever handle ServiceException.
            if ( e instanceof ServiceException )
                throw (ServiceException)e;

            throw new ServiceException( e );
        }
    }

    
    /**
     * <p><code>pauseSynchronizers</code>. Suspend the state of the synchronizers
     * so we can proceed with backup operations.
     * @param session Hibernate DB connection
     * @param timeout Timeout value in milliseconds
     * @param isTransaction true to run within a transaction that is rolled back if an error occurs
     * @throws ServiceException
     */
    public void pauseSynchronizers( Session session, long timeout, boolean isTransaction )
        throws ServiceException
    {
        // Left null when isTransaction is false; the catch block checks both isTransaction and
        // null before calling rollback.
        Transaction tx = null;

        logger.info( "Pausing all synchronizers..." );

        try
        {
        	if ( isTransaction )
        		tx = session.beginTransaction();

            // We first want to store the sync status
            GlobalService globalService = ServiceLocator.locate(GlobalService.class);
            // Each status is read before any pause call, so the saved value is what the
            // synchronizer was doing beforehand and not the state the pause creates. If they were
            // read after the loop, resumeSynchronizers would find paused states and keep every
            // synchronizer paused.
            GlobalSettings settings = globalService.loadGlobalSettings( session );
            
            settings.setDirectorySyncStatus( Synchronizers.getInstance().getSynchronizerStatus( LdapSynchronizer.class ) );
            settings.setMailSyncStatus( Synchronizers.getInstance().getSynchronizerStatus( MailSynchronizer.class ) );
            settings.setJournalSyncStatus( Synchronizers.getInstance().getSynchronizerStatus( JournalSynchronizer.class ) );
            settings.setContactSyncStatus( Synchronizers.getInstance().getSynchronizerStatus( ContactSynchronizer.class ) );
            settings.setImportSyncStatus( Synchronizers.getInstance().getSynchronizerStatus( ImportSynchronizer.class ) );

            // The pauses run one after another, each with its own wait, so the waits add up
            // instead of overlapping; with a timeout of 30000 ms and five synchronizers, the loop
            // can wait through up to five such periods.
            for ( int i=0; i < ALL_SYNCS.length; ++i )
            	pauseSynchronizer( ALL_SYNCS[i], timeout );

            // If a later step fails, only the status changes are rolled back; synchronizers that
            // were already paused stay paused, because the catch block does not wake them.
            if ( isTransaction )
            	tx.commit();
        }
        catch( Exception e )
        {
        	// If we were in a transaction, force a rollback
        	if ( isTransaction && tx != null && tx.isActive() )
        		tx.rollback();
        	
            if ( e instanceof ServiceException )
                throw (ServiceException)e;

            throw new ServiceException( e );
        }
    }
    
    /**
     * <p><code>pauseSynchronizer</code>. Pause the given synchronizer but don't worry if it wasn't running.
     * @param syncClass The Class definition for the Synchronizer
     * @param timeout Timeout value in milliseconds
     * @throws ServiceException
     */
    private void pauseSynchronizer( Class<? extends ISynchronizer> syncClass, long timeout )
    	throws ServiceException
    {
        // Looks up the single shared instance for this class in the Synchronizers registry, which
        // is the same instance the status getters above report on.
        ISynchronizer sync = Synchronizers.getInstance().getSynchronizer( syncClass );
        
        logger.info( "Pausing [" + sync.getClass().getSimpleName() + "]..." );
        
        // Only requests the pause; the wait below is what stops the backup from starting while a
        // synchronization run is still in progress.
        sync.pause();
        
        // Wait for the pause; if we don't do this,
        // it is likely we'll interrupt a synchronization and that just gets nasty.
        try
        {
	        // A failure or timeout while waiting is passed to ErrorHandler and not propagated from
	        // here, so pauseSynchronizers goes on to the next synchronizer.
	        sync.waitForPause( timeout );
	        // Logged only when waitForPause returns normally.
	        logger.info( "[" + sync.getClass().getSimpleName() + "] paused." );
        }
        catch( Exception e )
        {
        	ErrorHandler.handleError( e, "Failure while waiting for Synchronizer [" + sync.getClass().getSimpleName() + "] to pause" );
        }
    }

    /**
     * <p><code>wakeSynchronizer</code>. Resume the given synchronizer but don't stress if it wasn't running
     * @param syncClass The Class definition for the synchronizer
     * @throws ServiceException
     */
    private void wakeSynchronizer( Class<? extends ISynchronizer> syncClass )
    	throws ServiceException
    {
        // Uses the same registry instance that pauseSynchronizer paused.
        ISynchronizer sync = Synchronizers.getInstance().getSynchronizer( syncClass );

        // Unless the synchronizer reports itself paused, nothing is done, so a synchronizer that
        // is not paused is never woken twice.
        if ( sync.isPaused() )
        {
	        logger.info( "Waking [" + sync.getClass().getSimpleName() + "]..." );
	        sync.wake();
        }
    }

    /**
     * <p><code>startApplicationServices</code>. Start all the appropriate application services
     * @throws ServiceException 
     */
    public void startApplicationServices()
    	throws ServiceException
    {
    	// Starts as null so that the finally block receives null if openSession throws before a
    	// session exists.
    	Session session = null;
    	
		try
		{
			DBService service = ServiceLocator.locate(DBService.class);
			// This overload owns the session: it opens it here and closes it in the finally block
			// whether or not starting the services throws.
			session = service.openSession();

			startApplicationServices( session );
		}
		finally
		{
			DBService.closeSession( session );
		}
    }

    /**
     * <p><code>startApplicationServices</code>. Start all the appropriate application services
     * @throws ServiceException 
     */
    public void startApplicationServices( Session session )
    	throws ServiceException
    {
    	GlobalService globalService = ServiceLocator.locate(GlobalService.class);
        // Whether status reporting runs comes from GlobalSettings in the database; the other
        // enable flags come from ApplicationProperties below.
        GlobalSettings globalSettings = globalService.loadGlobalSettings( session );
    	
        ServiceSettings services = ApplicationProperties.getInstance().getSettings();

        logger.info( "Starting AsynchronousUserCreator" );
        // Started on every call with no enable flag and outside any try block, so an exception
        // here leaves this method before any of the later services is started.
        AsynchronousUserCreator.getInstance().start();

        try
        {
            // Each optional service follows the same pattern: start it only if its flag is on, log
            // a skip otherwise, and report any failure through ErrorHandler so the next service is
            // still tried.
            if ( services.isUserCreateEnabled() )
            {
                logger.info( "Starting UserCreateJob Processor" );
                UserCreateSynchronizer.getInstance().start( session );
            }
            else
            {
                logger.info( "UserCreateJob Processor not starting as it is disabled in config");
            }
        }
        catch( Exception e )
        {
            ErrorHandler.handleError( e, "UserCreateJob Processor failed to start cleanly" );
        }


        try
        {
            // This flag is the database setting loaded above, not the ApplicationProperties
            // setting used for the other services.
            if ( globalSettings.isStatusReportingOn() )
            {
                logger.info( "Starting StatusReporter" );
                StatusReporter.getInstance().start( session );
            }
            else
            {
                logger.info( "StatusReporter not starting as it is disabled in config");
            }
        }
        catch( Exception e )
        {
            ErrorHandler.handleError( e, "StatusReporter failed to start cleanly" );
        }
        
        try
        {
            if ( services.isReindexEnabled() )
            {
                logger.info( "Starting Reindexer" );
                ReindexSynchronizer.getInstance().start( session );
            }
            else
            {
                logger.info( "Reindexer not starting as it is disabled in config");
            }
        }
        catch( Exception e )
        {
            ErrorHandler.handleError( e, "Reindexer failed to start cleanly" );
        }
        
        try
        {
            if ( services.isBackupScheduleEnabled() )
            {
                logger.info( "Starting Scheduled Backup Processor" );
                ScheduledBackupSynchronizer.getInstance().start( session );
            }
            else
            {
                logger.info( "Scheduled Backup Processor not starting as it is disabled in config");
            }
        }
        catch( Exception e )
        {
            ErrorHandler.handleError( e, "Scheduled Backup Processor failed to start cleanly" );
        }
        
        try
        {
            if ( services.isSystemMessageEnabled() )
            {
                logger.info( "Starting System Message Synchronizer" );
                SystemMessageSynchronizer.getInstance().start( session );
            }
            else
            {
                logger.info( "System Message Synchronizer not starting as it is disabled in config");
            }
        }
        catch( Exception e )
        {
            ErrorHandler.handleError( e, "System Message Synchronizer failed to start cleanly" );
        }

        try
        {
            // When this flag is off nothing is logged, unlike the other services, and
            // getApplicationServicesStatus has no entry for this service.
            if ( services.isMailboxDeleteEnabled() )
            {
                logger.info( "Starting Mailbox Delete Synchronizer" );
                MailboxDeleteSynchronizer.getInstance().start( session );
            }
        }
        catch( Exception e )
        {
            ErrorHandler.handleError( e, "Mailbox Delete Synchronizer failed to start cleanly" );
        }
    }

    /**
     * <p><code>stopApplicationServices</code>. Shutdown all application services as quickly as possible
     * on application close.
     */
    public int stopApplicationServices()
    {
    	// Passing -1 fails every timeout > 0 test, so each service is only told to stop and is
    	// never waited on; the return value is the count of services that were running.
    	return stopApplicationServices( -1 );
    }

    /**
     * <p><code>getApplicationServicesStatus</code>. Return a map containing the status of running services
     * @throws ServiceException
     */
    public Map< String, String > getApplicationServicesStatus( Session session )
    	throws ServiceException
    {
        // LinkedHashMap keeps insertion order, so callers see the entries in a fixed order: user
        // create, reporter, reindexer, backup, asynchronous creator, system message.
        Map< String, String > status = new LinkedHashMap< String, String >();

    	GlobalService globalService = ServiceLocator.locate(GlobalService.class);
        GlobalSettings globalSettings = globalService.loadGlobalSettings( session );
    	
        ServiceSettings services = ApplicationProperties.getInstance().getSettings();

        // Each optional service gets one of three results: DISABLED whenever its flag is off, even
        // if it is running, and otherwise RUNNING or STOPPED according to isRunning.
        if ( services.isUserCreateEnabled() )
        {
        	if ( UserCreateSynchronizer.getInstance().isRunning() )
        		status.put( "fenmeto.service.usercreate.status", SERVICE_STATUS_RUNNING );
        	else
        		status.put( "fenmeto.service.usercreate.status", SERVICE_STATUS_STOPPED );
        }
        else
        	status.put( "fenmeto.service.usercreate.status", SERVICE_STATUS_DISABLED );


        // Like startApplicationServices, this checks the database setting rather than
        // ApplicationProperties.
        if ( globalSettings.isStatusReportingOn() )
        {
        	if ( StatusReporter.getInstance().isRunning() )
        		status.put( "fenmeto.service.reporter.status", SERVICE_STATUS_RUNNING );
        	else
        		status.put( "fenmeto.service.reporter.status", SERVICE_STATUS_STOPPED );
        }
        else
        	status.put( "fenmeto.service.reporter.status", SERVICE_STATUS_DISABLED );

        
        if ( services.isReindexEnabled() )
        {
        	if ( ReindexSynchronizer.getInstance().isRunning() )
        		status.put( "fenmeto.service.reindexer.status", SERVICE_STATUS_RUNNING );
        	else
        		status.put( "fenmeto.service.reindexer.status", SERVICE_STATUS_STOPPED );
        }
        else
        	status.put( "fenmeto.service.reindexer.status", SERVICE_STATUS_DISABLED );

        
        if ( services.isBackupScheduleEnabled() )
        {
        	if ( ScheduledBackupSynchronizer.getInstance().isRunning() )
        		status.put( "fenmeto.service.backup.status", SERVICE_STATUS_RUNNING );
        	else
        		status.put( "fenmeto.service.backup.status", SERVICE_STATUS_STOPPED );
        }
        else
        	status.put( "fenmeto.service.backup.status", SERVICE_STATUS_DISABLED );


    	// Has no enable flag because startApplicationServices starts it on every call, so only
    	// RUNNING or STOPPED can appear here.
    	if ( AsynchronousUserCreator.getInstance().isRunning() )
    		status.put( "fenmeto.service.asynccreate.status", SERVICE_STATUS_RUNNING );
    	else
    		status.put( "fenmeto.service.asynccreate.status", SERVICE_STATUS_STOPPED );

        
        if ( services.isSystemMessageEnabled() )
        {
        	if ( SystemMessageSynchronizer.getInstance().isRunning() )
        		status.put( "fenmeto.service.systemmessage.status", SERVICE_STATUS_RUNNING );
        	else
        		status.put( "fenmeto.service.systemmessage.status", SERVICE_STATUS_STOPPED );
        }
        else
        	status.put( "fenmeto.service.systemmessage.status", SERVICE_STATUS_DISABLED );

        return status;
    }
    
	/**
	 * <p><code>stopApplicationServices</code>. Shutdown all application services as quickly as possible
	 * on application close.
	 * 
	 * @param timeout Number of milliseconds to wait for shutdown
	 * @return Number of services that had to be shut down
	 */
	public int stopApplicationServices( long timeout )
	{
		// Counts only services found running when checked; for example, if only the reporter and
		// the reindexer are running, the method returns 2 whatever happens in their stop calls.
		int stopped = 0;

		try
		{
			// A service that is not running is neither stopped nor counted; an exception anywhere
			// in a block is passed to ErrorHandler, and the method moves on to the next service.
			if ( StatusReporter.getInstance().isRunning() )
			{
				stopped++;

				logger.info( "Stopping StatusReporter" );
				StatusReporter.getInstance().stop();

				// A positive timeout waits up to that many milliseconds for each service in turn;
				// zero or a negative value only sends the stop request.
				if ( timeout > 0 )
					StatusReporter.getInstance().waitForStop( timeout );
			}
		}
		catch ( Exception e )
		{
			ErrorHandler.handleError( e, "Failure shutting down StatusReporter" );
		}

		try
		{
			if ( ReindexSynchronizer.getInstance().isRunning() )
			{
				stopped++;

				logger.info( "Stopping Reindexer" );
				ReindexSynchronizer.getInstance().stop();

				if ( timeout > 0 )
					ReindexSynchronizer.getInstance().waitForStop( timeout );
			}
		}
		catch ( Exception e )
		{
			ErrorHandler.handleError( e, "Failure shutting down Reindexer" );
		}

		try
		{
			if ( UserCreateSynchronizer.getInstance().isRunning() )
			{
				stopped++;

				logger.info( "Stopping UserCreateJob Processor" );
				UserCreateSynchronizer.getInstance().stop();

				if ( timeout > 0 )
					UserCreateSynchronizer.getInstance().waitForStop( timeout );
			}
		}
		catch ( Exception e )
		{
			ErrorHandler.handleError( e, "Failure shutting down UserCreateSynchronizer" );
		}

		try
		{
			if ( ScheduledBackupSynchronizer.getInstance().isRunning() )
			{
				stopped++;

				logger.info( "Stopping Scheduled Backup" );
				ScheduledBackupSynchronizer.getInstance().stop();

				if ( timeout > 0 )
					ScheduledBackupSynchronizer.getInstance().waitForStop( timeout );
			}
		}
		catch ( Exception e )
		{
			ErrorHandler.handleError( e, "Failure shutting down Scheduled Backup" );
		}

		try
		{
			if ( AsynchronousUserCreator.getInstance().isRunning() )
			{
				// No wait follows this stop, even when a timeout is given.
				stopped++;

				logger.info( "Stopping AsynchronousUserCreator" );
				AsynchronousUserCreator.getInstance().stop();
			}
		}
		catch ( Exception e )
		{
			ErrorHandler.handleError( e, "Failure shutting down AsynchronousUserCreator" );
		}

		try
		{
			if ( SystemMessageSynchronizer.getInstance().isRunning() )
			{
				stopped++;

				logger.info( "Stopping System Message Synchronizer" );
				SystemMessageSynchronizer.getInstance().stop();
			}

			if ( timeout > 0 )
				SystemMessageSynchronizer.getInstance().waitForStop( timeout );

		}
		catch ( Exception e )
		{
			ErrorHandler.handleError( e, "Failure shutting down System Message Synchronizer" );
		}

		try
		{
			if ( MailboxDeleteSynchronizer.getInstance().isRunning() )
			{
				stopped++;
				MailboxDeleteSynchronizer.getInstance().stop();
				if ( timeout > 0 )
					MailboxDeleteSynchronizer.getInstance().waitForStop( timeout );
			}
		}
		catch ( Exception e )
		{
			ErrorHandler.handleError( e, "Failure shutting down Mailbox Delete Synchronizer" );
		}

		// Counts services that were running and asked to stop, not services confirmed stopped.
		return stopped;
	}
}
