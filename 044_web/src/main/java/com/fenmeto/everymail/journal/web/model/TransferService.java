package com.fenmeto.everymail.journal.web.model;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.bean.SimpleMailbox;
import com.fenmeto.everymail.journal.web.bean.TransferScheduleBean;
import com.fenmeto.everymail.journal.web.bean.TransferStatus;
import com.fenmeto.everymail.journal.web.domain.ArchiveServer;
import com.fenmeto.everymail.journal.web.domain.GlobalSettings;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.domain.Message;
import com.fenmeto.everymail.journal.web.domain.ReIndexJob;
import com.fenmeto.everymail.journal.web.domain.TransferRate;
import com.fenmeto.everymail.journal.web.domain.TransferSchedule;
import com.fenmeto.everymail.journal.web.domain.TransferScheduleDay;
import com.fenmeto.everymail.journal.web.domain.TransferScheduleHour;
import com.fenmeto.everymail.journal.web.domain.VersionInfo;
import com.fenmeto.everymail.journal.web.interfaces.IMailbox;
import com.fenmeto.everymail.journal.web.interfaces.IMessageTransferFilterResult;
import com.fenmeto.everymail.journal.web.interfaces.IReIndexJobFactory;
import com.fenmeto.everymail.journal.web.interfaces.ITransferAdapter;
import com.fenmeto.everymail.journal.web.interfaces.ITransferAuthentication;
import com.fenmeto.everymail.journal.web.interfaces.ITransferFactory;
import com.fenmeto.everymail.journal.web.interfaces.ITransferFilter;
import com.fenmeto.everymail.journal.web.interfaces.ITransferMailItem;
import com.fenmeto.everymail.journal.web.interfaces.ITransferResult;
import com.fenmeto.everymail.journal.web.transfer.factory.TransferAdapterFactory;
import com.fenmeto.mail.MailUtility;
import com.fenmeto.mail.SMTPMail;
import com.fenmeto.util.EmptyUtil;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * A class that provides application-level logic related to transferring messages.
 *
 */
public class TransferService extends ServiceBase {

	static Logger				logger = Logger.getLogger(TransferService.class);
	
	/**
	 * Performs the transfer of a message to a destination archive server.  An exception is thrown if the operation is
	 * not successful.
	 * 
	 * @param 	session		                     The database session.
	 * @param 	auth		                     Credentials for the archive account.
	 * @param 	factory	                         The factory that instantiates mail items for transfer. 
	 * @param 	message                          The message to transfer.
	 * @param 	mail                             The mail item to transfer.
	 * @return 	The archive server to which the mail item was transferred.
	 * @throws 	ExchangeSyncException
	 */
	public ArchiveServer						transfer				( Session session, ITransferAuthentication auth, ITransferFactory factory, Message message, ITransferMailItem mail )
		throws ExchangeSyncException {
		
		// Helpers
		
		ArchiveServerService				asSvc					= ServiceLocator.locate( ArchiveServerService.class );
		TransferService						tSvc					= ServiceLocator.locate( TransferService.class );
		
		// Gather Info
		
		ArchiveServer						server					= asSvc.loadArchiveServer( session );
		// The rate is looked up for the current hour at each call. It is read here for the log
		// label and passed on to the adapter.
		TransferRate						rate					= tSvc.getCurrentTransferRate( session, server, new Date() );
		
		// The guard skips building the long log strings when info logging is off.
		if ( logger.isInfoEnabled() ) {
			if ( message.isImported() ) {
				logger.info(
					"Transmitting import file [" +
					message.getLocalPath() +
					"]; [ID: " +
					message.getIdAsString() +
					"] subject [" +
					message.getSubject() +
					" (" +
					message.getBytes() +
					" bytes)] to [" +
					server +
					"] at [" +
					( rate != null ? rate.getLabel() : null ) +
					"] speed "
				);
			} else {
				logger.info(
					"Transmitting [ID: " +
					message.getIdAsString() +
					"] subject [" +
					message.getSubject() +
					" (" +
					message.getBytes() +
					" bytes)] to [" +
					server +
					"] at [" +
					( rate != null ? rate.getLabel() : null ) +
					"] speed "
				);
			}
		}
		
		// Attempt the Transfer and Handle the Result

		ITransferAdapter					adp						= TransferAdapterFactory.getInstance().getAdapter( server );
		ITransferResult						result					= adp.transfer( server, auth, rate, factory, message, mail );

		// The adapter handles the result right after the transfer, with the same server and
		// message. The server is returned so the caller knows the destination.
		adp.handleResult( server, message, result );
		
		return server;

	}


	/**
	 * Helper method that instantiates a transfer mail item based on a message and prepares it for transfer to a target archive server.
	 * 
	 * @param 	session		                         The database session.
	 * @param 	message	                             The message to map to an adapter and mail item.
	 * @param	localFile		                	 The local file containing the message.
	 * @param 	archiveServer                        The target server of the transfer, used for the remote duplicate check.
	 * @param 	filter	                             Filter for message contents.
	 * @param 	factory	                             Factory for the type of message's mail item.
	 * @param 	reIndexJobFactory                    A factory that can instantiate a reindex job.
	 * @param	messageLost		                     Whether or not the message's corresponding transfer file and mail item were *known* to be lost at
	 * 												 a point prior to this method call.
	 * @return	The transfer status resulting from the analysis prior to transferring the message.
	 * @throws 	ServiceException
	 */
	public TransferStatus						prepareForTransfer		( Session session, Message message, File localFile, ArchiveServer archiveServer, ITransferFilter filter, ITransferFactory factory, IReIndexJobFactory reIndexJobFactory,
		boolean messageLost )
		throws ServiceException {
		
		// The status starts as "do not transfer". Only the non-duplicate branch that passed the
		// filter sets transfer to true.
		TransferStatus						status					= new TransferStatus();
		
		status.setMessage( message );
		status.setTransfer( false );
		
		// If the message is known to be lost (or missing), mark the status as lost and return.
	
		if ( messageLost || message == null || message.isLost() ) {
			// A message known to be lost returns before the file is touched, and no error is
			// recorded for it.
			status.setLost( true );
			return status;
		}
		
		// Helper 
		
		GlobalService						gSvc					= ServiceLocator.locate( GlobalService.class );
		MessageService						mSvc					= ServiceLocator.locate( MessageService.class );
		GlobalSettings						settings				= gSvc.loadGlobalSettings( session );
		
		
		if ( localFile.exists() && localFile.canRead() ) {

			boolean							duplicate				= false;
			long							dupeCount				= 0;
			
			ITransferMailItem				item					= null;
			SMTPMail						mail					= null;
			String							mailHash				= null;
			
			IMessageTransferFilterResult	filterResult			= null;
			ITransferResult					transferResult			= null;
			Collection< Message >			duplicates				= null;

			// The absolute path is stored on the message before loading. The transfer log uses it
			// for imported messages.
			message.setLocalPath( localFile.getAbsolutePath() );
			mail						= new SMTPMail();
			
			try {

				// Setup the Mail Object

				if ( !messageLost ) {

					// Reads at most 30 MiB of the file: 30 * 1024 * 1024 = 31,457,280 bytes.
					mail.setMaxReadBytes( ( 30 * 1024 * 1024 ) );
					mail.loadFromFile( localFile );
					item				= factory.getTransferMailItem( mail, message );
					status.setTransferItem( item );
					
					// Reuse the stored hash, or fingerprint the mail if none exists
					
					mailHash			= message.getHash();
					if ( EmptyUtil.isEmpty( mailHash ) ) {
						mailHash		= MailUtility.fingerprint( item.getMailForTransfer() );
					}
					message.setHash( mailHash );
					
					// Initialize for transfer
					
					message.setMessageId( factory.getTransferMessageId( item, message ) );
					message.setDateSent( factory.getTransferDateSent( item, message ) );
					message.setSenderAddress( factory.getTransferSenderAddress( item, message ) );
					
					// Check Transfer Filter
					
					filterResult		= filter.checkTransfer( item, message, session );
					
					// A message rejected by the filter is abandoned with the filter's reason. Its
					// status keeps transfer and duplicate false, and a re-index job is added only
					// when the filter asks for one.
					if ( !filterResult.isTransfer() ) {
						
						message.setAbandoned( true );
						message.setAbandonedReason( filterResult.getReason() );
						
						if ( logger.isInfoEnabled() ) {
							logger.info( 
								"Message [ID: " + message.getIdAsString() + "] will not be transferred due to filter rule [" + filterResult.getReason() + "]"
							);
						}
						
						if ( filterResult.isReIndex() ) {
							if ( logger.isInfoEnabled() ) {
								logger.info( 
									"Message [ID: " + message.getIdAsString() + "] will be marked for a re-index job"
								);
							}					
							ReIndexJob	reIndexJob		= reIndexJobFactory.createEnvelope( message, factory, item );
							status.setReIndexJob( reIndexJob );
							status.setReIndex( true );
						}
					
					// Check Local Duplicate and Transfer
					
					} else {
					
						// The local repository is checked first. The remote archive is asked only
						// when no local duplicate exists.
						dupeCount			= mSvc.countDuplicates( session, message );
						duplicate			= dupeCount > 0;
						
						if ( !duplicate ) {
							
							// Check Remote Duplicate
							
							transferResult	= checkDuplicate( session, archiveServer, message );
							// A remote duplicate is abandoned and not archived. The remote id
							// comes from the X-Result-Message-ID result attribute and is stored on
							// the message.
							if ( transferResult != null && transferResult.isDuplicate() ) {
								
								duplicate					= true;
								String attrMsgId				= "X-Result-Message-ID";
								message.setArchived( false );
								message.setDuplicate( true );
								message.setAbandoned( true );
								String remoteId				= transferResult.getAttribute( attrMsgId );
								message.setAbandonedReason(
									"Duplicate of message in archive (Remote Archive ID: " + remoteId + ")"
								);
								String priorRemoteId			= message.getRemoteMessageId();
								message.setRemoteMessageId( remoteId );

								if ( logger.isInfoEnabled() ) {
									logger.info( 
										"Message [ID: " + message.getIdAsString() + "] is a duplicate of archive message [" + transferResult.getAttribute( attrMsgId ) + "]"
									);
								}
								
								if ( transferResult.isReIndex() ) {
									
									// A re-index job needs a remote message id. Without one, the
									// request is logged as a warning and no job is created.
									String messageId = remoteId;
									if ( EmptyUtil.isEmpty ( messageId ) ) {
										messageId = priorRemoteId;
									}
									if ( !EmptyUtil.isEmpty ( messageId ) ) {
										
										if ( logger.isInfoEnabled() ) {
											logger.info( 
												"Message [ID: " + message.getIdAsString() + "] will be marked for a re-index job"
											);
										}
										
										ReIndexJob	reIndexJob		= reIndexJobFactory.createEnvelope( message, factory, item );
										reIndexJob.setRemoteMessageId( messageId );
										status.setReIndexJob( reIndexJob );
										status.setReIndex( true );
										
									} else {
										
										logger.warn( "a reindex request for local message [" + message.getIdAsString() + "] was ignored because the corresponding remote message id has not been set" );
										
									}
								}
							}
							
						// Local Duplicate
						
						} else {
							
							duplicates		= mSvc.getDuplicates( session, message );
							// This branch runs only after countDuplicates reported at least one
							// match, and the first duplicate returned is the one recorded. With
							// dupeCount 3, the log reads "and 2 others".
							Message			dupe			= duplicates.iterator().next();
							message.setArchived( false );
							message.setDuplicate( true );
							message.setDuplicateMessageId( dupe.getIdAsInt() );
							message.setAbandoned( true );
							message.setAbandonedReason( 
								"Duplicate of message in local repository (Message ID: " + dupe.getIdAsString() + ")"
							);
							
							
							if ( logger.isInfoEnabled() ) {
								logger.info( 
									"Message [ID: " + message.getIdAsString() + "] is a duplicate of local message [" + dupe.getIdAsString() + "] and " + ( dupeCount - 1 ) + " others"
								);
							}
							
							// Put in a reindex job for standard duplicates 
							if ( !message.isJournal() ) {
								ReIndexJob	reIndexJob		= reIndexJobFactory.createStandard( message, factory, item );
								status.setReIndexJob( reIndexJob );
								status.setReIndex( true );
							}
						}
						
						// By this point, transfer is true only if both the local and the remote
						// check found no duplicate.
						if ( !duplicate ) {
							status.setTransfer( true );
						} else {
							status.setDuplicate( true );
						}
						
					}
					
				}
			
			} catch ( Exception e ) {
				
				// The mail object is closed here, because the status holding any transfer item is
				// not returned when an error is thrown.
				if ( mail != null ) {
					try { mail.close(); } catch ( IOException ee ) { ErrorHandler.handleWarning( ee, "Failed to close mail object after related error [" + e.getMessage() + "]." ); }
				}
				// A ServiceException is rethrown as it is, and anything else is wrapped, so
				// callers only ever see ServiceException.
				if ( e instanceof ServiceException ) {
					throw ( ServiceException ) e;
				} else {
					throw new ServiceException( e );
				}
				
			}
		
		} else {

			// A missing or unreadable file does not throw. The status is marked lost and the error
			// is recorded on the message through markMessageError.
			if ( !localFile.exists() ) {
				logger.error( 
					"Cannot archive message [" + message.getIdAsString() + "][" + message.getSubject() + 
					"] from [" + message.getSenderAddress() + "].  The message designates a local file path [" + localFile.getAbsolutePath() + 
					"] which could not be found."
				);
			} else {
				logger.error( 
					"Cannot archive message [" + message.getIdAsString() + "][" + message.getSubject() + 
					"] from [" + message.getSenderAddress() + "].  The message designates a local file path [" + localFile.getAbsolutePath() + 
					"] which could not be read."
				);
			}
			status.setLost( true );
			mSvc.markMessageError( settings, message, new IOException( "Failed to locate or access message file in path [" + localFile.getAbsolutePath() + "]" ) );

		}
		
		return status;
		
	}

	
	/**
	 * Checks if a mail item is a duplicate of an existing archive item.  An exception is thrown if the operation is
	 * not successful.
	 * 
	 * @param 	session		                     The database session.
	 * @param 	auth		                     Credentials for the archive account.
	 * @param 	message                          The message to check.
	 * @return 	The result of the duplicate check.
	 * @throws 	ExchangeSyncException
	 */
	public ITransferResult						checkDuplicate			( Session session, ITransferAuthentication auth, Message message ) throws ExchangeSyncException {

		// Helpers
		
		ArchiveServerService				asSvc					= ServiceLocator.locate( ArchiveServerService.class );
		
		// Get the Server
		
		ArchiveServer						server					= asSvc.loadArchiveServer( session );
		
		// Attempt the Operation and Return
		
		ITransferAdapter					adp						= TransferAdapterFactory.getInstance().getAdapter( server );
		// The server is loaded from the session on every call, not passed in.
		return adp.checkDuplicate( server, auth, message );

	}
	

	/**
	 * Performs the re-index of a message on a destination archive server.  An exception is thrown if the operation is
	 * not successful.
	 * 
	 * @param 	session		                     The database session.
	 * @param 	auth		                     Credentials for the archive account.
	 * @param 	reIndexJob                       The re-index job to process.
	 * @return 	The result of the re-index operation.
	 * @throws 	ExchangeSyncException
	 */
	public ITransferResult						reIndex					( Session session, ITransferAuthentication auth, ReIndexJob reIndexJob ) throws ExchangeSyncException {
		
		// Helpers
		
		ArchiveServerService				asSvc					= ServiceLocator.locate( ArchiveServerService.class );
		
		// Get the Server
		
		ArchiveServer						server					= asSvc.loadArchiveServer( session );
		
		// Attempt the Operation and Return
		
		ITransferAdapter					adp						= TransferAdapterFactory.getInstance().getAdapter( server );
		return adp.reIndex( server, auth, reIndexJob );
		
	}
	
	
	/**
	 * Creates a user corresponding to the mailbox bean specified to a server.  An exception is thrown if the operation is
	 * not successful.
	 * 
	 * @param 	session		                     The database session.
	 * @param 	auth		                     Credentials for the archive account.
	 * @param 	mailbox						     The mailbox bean which defines the mailbox to create.
	 * @return 	The result reported by the transfer adapter.
	 * @throws 	ExchangeSyncException
	 */
	public boolean								createUser				( Session session, ITransferAuthentication auth, IMailbox mailbox ) throws ExchangeSyncException {

		// Helpers
		
		ArchiveServerService				asSvc					= ServiceLocator.locate( ArchiveServerService.class );
		
		// Get the Server
		
		ArchiveServer						server					= asSvc.loadArchiveServer( session );
		
		// Attempt the Operation and Return
		
		ITransferAdapter					adp						= TransferAdapterFactory.getInstance().getAdapter( server );
		return adp.createUser( server, auth, mailbox );

	}

	
	/**
	 * Retrieves the domain list from a destination archive server.  An exception is thrown if the operation is
	 * not successful.
	 * 
	 * @param 	session		                     The database session.
	 * @param 	auth		                     Credentials for the archive account.
	 * @return 	The domain list reported by the server.
	 * @throws 	ExchangeSyncException
	 */
	public String								getServerDomainList		( Session session, ITransferAuthentication auth ) throws ExchangeSyncException {

		// Helpers
		
		ArchiveServerService				asSvc					= ServiceLocator.locate( ArchiveServerService.class );
		
		// Get the Server
		
		ArchiveServer						server					= asSvc.loadArchiveServer( session );
		
		// Attempt the Operation and Return
		
		ITransferAdapter					adp						= TransferAdapterFactory.getInstance().getAdapter( server );
		return adp.getDomainList( server, auth );

		
	}
	
	
	/**
	 * Lists all transfer rates found within the database and returns them in an ordered list.
	 * 
	 * @param 	session		                     The database session.
	 * @return 	A list of transfer rates found within the database.
	 */
	@ SuppressWarnings("unchecked")
	public List< TransferRate >					listAllRates			( Session session ) {
		
		// Rates are returned in id order.
		String hql = "from TransferRate order by id";
		Query q = session.createQuery( hql );
		return q.list();
	
	}

	
	/**
	 * Looks up the transfer rate scheduled for the specified archive server at the specified point in time.
	 * 
	 * @param 	session		                      The database session.
	 * @param 	server	                     	  The server to check against.
	 * @param 	date		                      The date to check against.
	 * @return 	The current transfer rate for the server and date specified, or null if none is scheduled.
	 */
	@ SuppressWarnings("unchecked")
	public TransferRate							getCurrentTransferRate	( Session session, ArchiveServer server, Date date ) {
		
		// Helpers
		
		int									cHour, cDay;
		Calendar							cal						= Calendar.getInstance();
		
		cal.setTime( date );
		// HOUR_OF_DAY is 0 to 23 in the default time zone, which matches the hour numbers written
		// by createDefaultSchedule.
		cHour								= cal.get( Calendar.HOUR_OF_DAY );
		cDay								= cal.get( Calendar.DAY_OF_WEEK );
		
		// Convert Java's Sunday-first numbering to Monday (1) through Sunday (7)
		
		if ( cDay > 1 ) {
			cDay						= cDay - 1;
		} else {
			cDay						= 7;
		}
		
		// Execute Query
		
		String hql = 
			"select h.rate from TransferScheduleHour h where h.hour = :hour and h.day.day = :day and h.day.schedule.archiveServer.id = :archiveServerId";
		
		Query q = session.createQuery( hql );
		q.setInteger( "archiveServerId", server.getIdAsInt() );
		q.setInteger( "day", cDay );
		q.setInteger( "hour", cHour );
		List< TransferRate > list = q.list();
		
		if ( !EmptyUtil.isEmpty( list ) ) {
			// If several schedule hours match the same server, day and hour, the first row
			// returned wins. A null result means no rate is scheduled for that hour.
			return list.get( 0 );
		} else {
			return null;
		}
	
	}
	
	
	/**
	 * Creates a transfer schedule with Id=1 made of 7 days of 24 hours each.
	 * 
	 * @param 	session		                     The database session.
	 * @param 	server	                     	 The server to which to add the schedule.
	 * @return 	The schedule created.
	 */
	public TransferSchedule						createDefaultSchedule	( Session session, ArchiveServer server ) {

		TransferSchedule					schedule				= new TransferSchedule();
		schedule.setArchiveServer( server );
		// The schedule always gets id 1 and is saved before its days, and each day is saved before
		// its hours. That gives 7 day rows and 7 * 24 = 168 hour rows.
		schedule.setId( 1 );
		// The new rows are also kept in the schedule's lists, so the caller's session sees them.
		schedule.setDays( new LinkedList< TransferScheduleDay >() );
		DBService.save( session, schedule );

		TransferScheduleHour				hour					= null;
		TransferScheduleDay					day						= null;
		// Every hour starts at the Unlimited rate (5) the schedule page shows.
		TransferRate						unlimited				= load( session, 5, TransferRate.class );

		for ( int i = 0; i < 7; i++ ) {
		
			day							= new TransferScheduleDay();
			// Monday (1) through Sunday (7), as getCurrentTransferRate numbers them
			day.setDay( i + 1 );
			day.setSchedule( schedule );
			day.setHours( new LinkedList< TransferScheduleHour >() );
			schedule.getDays().add( day );
			DBService.save( session, day );
			
			// Hours are numbered 0 to 23.
			for ( int j = 0; j < 24; j++ ) {
				
				hour					= new TransferScheduleHour();
				hour.setHour( j );
				hour.setDay( day );
				hour.setRate( unlimited );
				day.getHours().add( hour );
				DBService.save( session, hour );
				
			}

		}
		
		return schedule;
		
	}
	
	
	/**
	 * Instantiates a list of Mailbox beans into a list of IMailbox objects to be used by an adapter.
	 * 
	 * @param 	boxes				             List of mailboxes to translate.
	 * @param 	forceTransfer	                  Whether to force the mailboxes to transfer.
	 * @return 	The list of translated mailboxes, or null if none were given.
	 */
	public List< IMailbox >						createMailboxBeans		( Collection< Mailbox > boxes, boolean forceTransfer ) throws ServiceException {

		List< IMailbox >					beans					= null;
				
		// Null or empty input returns null rather than an empty list.
		if ( !EmptyUtil.isEmpty( boxes ) ) {
		
			SimpleMailbox					box						= null;
			beans						= new Vector< IMailbox >( boxes.size() );
			
			for ( Mailbox mailbox : boxes ) {
				try {
					box					= new SimpleMailbox();
					// Properties are copied first, so the forced flags below override the copied
					// values.
					BeanUtils.copyProperties( box, mailbox );
					if ( forceTransfer ) {
						box.setTransferred( false );
					}	
					beans.add( box );
				} catch ( Exception e ) {
					// A copy failure on any mailbox aborts the whole list.
					throw new ServiceException( e );
				}
			}

		}

		return beans;		
		
	}


	/**
	 * Instantiates a Mailbox bean into a IMailbox object to be used by an adapter.
	 * 
	 * @param 	mailbox								 The mailbox to translate.
	 * @param 	forceTransfer	                 Whether to force the mailbox to transfer.
	 * @param 	forceActivate	                 Whether to force the mailbox to be enabled for import.	 
	 * @return 	The translated mailbox.
	 */
	public IMailbox								createMailboxBean		( Mailbox mailbox, boolean forceTransfer, boolean forceActivate ) throws ServiceException {

		SimpleMailbox					box						= new SimpleMailbox();
		
		try {
		
			// Any copy failure surfaces as a ServiceException.
			BeanUtils.copyProperties( box, mailbox );
		
			if ( forceTransfer ) {
				box.setTransferred( false );
			}
			
			if ( forceActivate ) {
				box.setEnabled( true );
			}
			
			return box;		
			
		} catch ( Exception e ) {
			throw new ServiceException( e );
		}
		
	}


	/**
	 * Applies the current transfer rate for the server specified. 
	 * 
	 * @param 	session		                     The database session.
	 * @param 	server	                     	 The server to apply.
	 */
	public void									doLoadPause				( Session session, ArchiveServer server ) {
		
		// Analyse rate for hour and apply if applicable
		
		TransferRate						rate					= getCurrentTransferRate( session, server, new Date() );

		doLoadPause( session, server, rate );
		
	}
	
	
	/**
	 * Applies a transfer rate for the server specified. 
	 * 
	 * @param 	session		                     The database session.
	 * @param 	server	                     	 The server to apply.
	 * @param 	rate	                         The transfer rate to apply.
	 */
	public void									doLoadPause				( Session session, ArchiveServer server, TransferRate rate ) {
		// The session and server are not used here; only the rate decides the pause.
		doLoadPause( rate );
		
	}

	
	/**
	 * Applies a transfer rate by sleeping for its load duration. 
	 * 
	 * @param 	rate	                         The transfer rate to apply.
	 */	
	public void									doLoadPause				( TransferRate rate ) {
		
		// The load is passed to Thread.sleep, so it is in milliseconds. Zero or negative means no
		// pause.
		if ( rate != null && rate.getLoad() > 0 ) {
			
			// Sleep for the duration specified
			
			try {
				if ( logger.isDebugEnabled() ) {
					logger.debug( "Sleeping for " + rate.getLoad() );
				}
				// An interrupt ends the pause early, and the method returns normally.
				Thread.sleep( rate.getLoad() );
			} catch ( InterruptedException f ) {
				// Continue and return
			}
			
		}
		
	}
	
	
	public ITransferResult						checkUpdates			( Session session, ITransferAuthentication auth ) throws ExchangeSyncException {
		
		// Helpers
		
		ArchiveServerService				asSvc					= ServiceLocator.locate( ArchiveServerService.class );
		VersionService						vSvc					= ServiceLocator.locate( VersionService.class );
		GlobalService						gSvc					= ServiceLocator.locate( GlobalService.class );
		SystemMessageService				sSvc					= ServiceLocator.locate( SystemMessageService.class );
		
		// Get the Server & Settings
		
		ArchiveServer						server					= asSvc.loadArchiveServer( session );
		GlobalSettings						settings				= gSvc.loadGlobalSettings( session );
		VersionInfo							version					= vSvc.loadVersionInfo( session );

		// Check the Updates
		
		ITransferAdapter					adp						= TransferAdapterFactory.getInstance().getAdapter( server );
		// The adapter receives the highest system message id held locally, along with the version
		// and global settings.
		return adp.checkUpdates( server, auth, version, settings, sSvc.getMaxSystemMessageId( session ) );
		
	}
	
	

	/**
	 * Instantiates a list of TransferScheduleBean beans corresponding to the schedule specified. 
	 * 
	 * @param 	schedule	                       The schedule to map to TransferScheduleBeans
	 * @param 	defaultRateId	                   The rate to map by default.
	 */
	public List< TransferScheduleBean >			createScheduleBeans		( TransferSchedule schedule, int defaultRateId ) {
		
		// Collection
		
		List< TransferScheduleBean >		beans					= new LinkedList< TransferScheduleBean >();
		
		// Build One Day at a Time
		
		List< TransferScheduleDay >			days					= schedule.getDays();
		List< TransferScheduleHour >		hours					= null;
		
		TransferScheduleBean				bean					= null;
		TransferRate						rate					= null;
		StringBuffer						buffer					= null;
		int									count					= 0;
		
		// A schedule with no days yields an empty list, not null.
		if ( !EmptyUtil.isEmpty( days ) ) {
			
			for ( TransferScheduleDay day : days ) {
				
				bean					= new TransferScheduleBean();
				bean.setDay( day.getDay() );
				
				// Build the hour rates
				
				hours					= day.getHours();
				
				// A day with no hours keeps null rates, but its bean is still added.
				if ( !EmptyUtil.isEmpty( hours ) ) {
					
					buffer				= new StringBuffer();
					count				= 0;
					
					for ( TransferScheduleHour hour : hours ) {
						// A comma goes before every entry except the first, so 24 hours give 24
						// ids separated by 23 commas.
						if ( count > 0 ) {
							buffer.append( "," );
						}
						// An hour without a rate is written as defaultRateId. For example, rates
						// 2, none, 4 with default 1 give "2,1,4".
						rate			= hour.getRate();
						if ( rate != null ) {
							buffer.append( rate.getIdAsString() );
						} else {
							buffer.append( String.valueOf( defaultRateId ) );
						}
						count++;
					}
					
					bean.setRates( buffer.toString() );
					
				}
				
				beans.add( bean );
				
			}
			
		}
		
		return beans;

	}	

}
