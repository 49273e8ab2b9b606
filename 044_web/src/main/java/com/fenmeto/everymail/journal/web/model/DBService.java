/*
 * Owns the Hibernate SessionFactory and Configuration and provides database helpers. init loads
 * hibernate.properties from the context class loader, builds the factory with hibernate.cfg.xml
 * applied on top, and adds a Proxool connection listener. It must run before openSession,
 * getConfiguration or getFactory. Static helpers save entities after string truncation and close
 * or reopen sessions. Raw SQL methods run statements on a session's JDBC connection and wrap the
 * results in a ResultSetBean of cells keyed by row index.
 */
package com.fenmeto.everymail.journal.web.model;

import com.fenmeto.everymail.journal.domain.DomainObject;
import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.bean.sql.ResultSetBean;
import com.fenmeto.everymail.journal.web.bean.sql.ResultSetCell;
import com.fenmeto.everymail.journal.web.db.ProxoolConnectionListener;
import com.fenmeto.everymail.journal.web.util.HibernateUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.hibernate.FlushMode;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.logicalcobwebs.proxool.ProxoolException;
import org.logicalcobwebs.proxool.ProxoolFacade;

public class DBService extends ServiceBase
{
	static Logger logger = Logger.getLogger( DBService.class );
	
	public static final String HIBERNATE_PROPERTIES = "hibernate.properties";
	public static final String HIBERNATE_CONFIG = "hibernate.cfg.xml";
	
	/**
	 * The factory and configuration are static, so they are shared by all instances and by the
	 * static save method. The initialised flag, by contrast, belongs to each instance.
	 */
	private static SessionFactory factory;
	private static Configuration configuration;
	private volatile boolean initialised = false;
	
	/****************************************************************
	 * Service delegate methods.
	 ***************************************************************/
	
	/**
	 * Called when the container initialises this service.  Loads the hibernate
	 * properties and builds the session factory.
	 */
	@Override
	public synchronized void init()
		throws ServiceException
	{
		// The synchronized method and the flag make repeated init calls build the factory only
		// once per instance. Any failure is wrapped in ServiceException and leaves initialised
		// false.
		if( !initialised )
		{
			InputStream in = null;
			
			try
			{
				in = Thread.currentThread().getContextClassLoader().getResourceAsStream( getHibernateProperties() );
				factory = createFactory( in );
				initialised = true;
			}
			catch( Exception e )
			{
				throw new ServiceException( e );
			}
			finally
			{
				try
				{
					// The properties stream is closed whether or not the factory was built. A
					// close failure is only logged as a warning.
					if( in != null ) in.close();
				}
				catch( IOException e )
				{
					ErrorHandler.handleWarning( e, "Error closing database properties file during initialisation" );
				}
			}
		}
	}
	
	/**
	 * Called when the container destroys this service.
	 */
	@Override
	public synchronized void destroy()
		throws ServiceException
	{
		// Close the session factory.
		if( factory != null )
		{
			// Closing the factory does not reset initialised, so the getters still pass their
			// check afterwards.
			factory.close();
		}
	}
	
	/****************************************************************
	 * Access methods.
	 ***************************************************************/
	
	/**
	 * Obtain a new session from the active session factory.
	 * 
	 * @return
	 */
	public Session openSession()
		throws ServiceException
	{
		try
		{
			// factory is only set by init, so init must have completed before sessions can be
			// opened.
			Session session = factory.openSession();
			// With COMMIT flush mode, pending changes are written only when a transaction commits,
			// not before each query.
			session.setFlushMode( FlushMode.COMMIT );
			return session;
		}
		catch( HibernateException e )
		{
			throw new ServiceException( e );
		}
	}
	
	/**
	 * Closes the specified hibernate session.
	 * 
	 * @param session
	 */
	public static void closeSession( Session session )
	{
		// The session is cleared before closing so its cached entities are dropped first. Null or
		// already-closed sessions are ignored.
		if( session != null && session.isOpen() )
		{
			session.clear();
			session.disconnect();
			session.close();
		}
	}
	
	/**
	 * Access the hibernate configuration.
	 * 
	 * @return
	 */
	public Configuration getConfiguration()
	{
		if( !initialised )
		{
			throw new RuntimeException( "Cannot access configuration prior to init()." );
		}
		return configuration;
	}
	
	/**
	 * Accesses the session factory.
	 * 
	 * @return
	 */
	public SessionFactory getFactory()
	{
		if( !initialised )
		{
			throw new RuntimeException( "Cannot access configuration prior to init()." );
		}
		return factory;
	}
	
	/****************************************************************
	 * Convenience methods.
	 ***************************************************************/
	
	@SuppressWarnings("unchecked")
	public static Serializable save( Session session, DomainObject object )
	{
		// Strings are truncated using the shared static configuration. This depends on init having
		// run, and the truncated object is what gets saved.
		object = HibernateUtils.truncateStrings( session, configuration, object );
		Serializable id = session.save( object );
		// The generated identifier is copied back onto the object so callers can read it without
		// reloading.
		object.setId( id );
		return id;
	}
	
	/****************************************************************
	 * Helpers.
	 ***************************************************************/
	
	private SessionFactory createFactory( InputStream config )
		throws ServiceException
	{
		Properties factoryProps = null;
		SessionFactory factory = null;
		
		try
		{
			/*
			 * Setup hibernate config and create a session factory.
			 */
			configuration = new Configuration();
			// The loaded properties are set first, then configure() reads hibernate.cfg.xml, whose
			// settings are applied over them.
			factoryProps = new Properties();
			factoryProps.load( config );
			configuration.setProperties( factoryProps );
			configuration = configuration.configure( getHibernateConfig() );
			factory = configuration.buildSessionFactory();
			// Statistics are switched on for every factory built here.
			factory.getStatistics().setStatisticsEnabled( true );
			
			/*
			 * Add our proxool connection listener to the configured pool.
			 */
			try
			{
				// The listener is registered under the pool alias from the
				// hibernate.proxool.pool_alias property. A ProxoolException here is only logged,
				// so the factory is still returned without a listener.
				ProxoolConnectionListener myConnectionListener = new ProxoolConnectionListener( factoryProps.getProperty( "hibernate.proxool.pool_alias" ) );
				ProxoolFacade.addConnectionListener( myConnectionListener.getAlias(), myConnectionListener );
				if( logger.isDebugEnabled() )
				{
					logger.debug( new StringBuilder( "Added connection listener [" )
						.append( ProxoolConnectionListener.class.getName() )
						.append( "] to proxool pool [" )
						.append( factoryProps.getProperty( "hibernate.proxool.pool_alias" ) )
						.append( "]." ).toString() );
				}
			}
			catch( ProxoolException e )
			{
				ErrorHandler.handleWarning( e, "Error creating connection listener" );
			}
		}
		catch( IOException e )
		{
			throw new ServiceException( e );
		}
		catch( HibernateException e )
		{
			throw new ServiceException( e );
		}
		
		return factory;
	}
	
	public String getHibernateConfig()
	{
		return HIBERNATE_CONFIG;
	}
	
	public String getHibernateProperties()
	{
		return HIBERNATE_PROPERTIES;
	}
	
	public ResultSetBean executeRawQuery( Session session, String sql, int maxrows )
		throws SQLException
	{
		ResultSetBean rsBean = null;
		// The session's own JDBC connection is used and is not closed here. Only the statement and
		// result set are closed.
		Connection conn = session.connection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			logger.info( new StringBuilder( "Executing raw SQL query [" ).append( sql ).append( "]" ).toString() );
			// Execute query.
			stmt = conn.prepareStatement( sql );
			// A maxrows of zero or less applies no row limit.
			if( maxrows > 0 )
				stmt.setMaxRows( maxrows );
			rs = stmt.executeQuery();
				
			// Iterate through result set and build a bean.
			int index = 0;
			rsBean = new ResultSetBean();
			ResultSetMetaData meta = null;
			int colCount = 0;
			String[] columnNames = null;
			ResultSetCell cell = null;
			if( rs.next() )
			{
				do
				{
					// Column labels are read from the metadata once, on the first row. Cells in
					// later rows carry no column name.
					if( index == 0 )
					{
						meta = rs.getMetaData();
						if( meta != null )
						{
							colCount = meta.getColumnCount();
							if( colCount > 0 )
							{
								columnNames = new String[ colCount ];
								for( int i = 0; i < colCount; i++ )
								{
									columnNames[ i ] = meta.getColumnLabel( i + 1 );
								}
							}
						}
					}
					
					Object data = null;
					Clob clob = null;
					// CLOB values are cut to at most 1024 characters before being stored in a
					// cell.
					int clobLength = 1024;
					for( int i = 0; i < colCount; i++ )
					{
						cell = new ResultSetCell();
						if( index == 0 )
						{
							cell.setColumnName( columnNames[ i ] );
						}
						data = rs.getObject( i + 1 );
						if( data instanceof Clob )
						{
							clob = (Clob)data;
							data = getClobString( clob, clobLength );
						}
						cell.setValue( data );
						cell.setColumnIndex( i );
						rsBean.addCell( index, cell );
					}
					index++;
				}
				while( rs.next() );
			}
			else
			{
				// An empty result still yields one header row. The first column holds "0 Results"
				// and the other columns hold "". With zero columns the bean stays empty.
				meta = rs.getMetaData();
				if( meta != null )
				{
					colCount = meta.getColumnCount();
					if( colCount > 0 )
					{
						columnNames = new String[ colCount ];
						for( int i = 0; i < colCount; i++ )
						{
							columnNames[ i ] = meta.getColumnLabel( i + 1 );
						}
					}
				}
				for( int i = 0; i < colCount; i++ )
				{
					cell = new ResultSetCell();
					cell.setColumnName( columnNames[ i ] );
					if( i == 0 )
					{
						cell.setValue( "0 Results" );
					}
					else
					{
						cell.setValue( "" );
					}
					cell.setColumnIndex( i );
					rsBean.addCell( index, cell );
				}
			}
		}
		finally
		{
			if( rs != null )
			{
				try
				{
					rs.close();
				}
				catch( Exception e )
				{
					ErrorHandler.handleError( e, "Error closing resultset during raw sql execute" );
				}
			}
			
			if( stmt != null )
			{
				try
				{
					stmt.close();
				}
				catch( Exception e )
				{
					ErrorHandler.handleError( e, "Error closing statement during raw sql execute" );
				}
			}
		}
		return rsBean;
	}
	
	private String getClobString( Clob clob, int length )
		throws SQLException
	{
		// CLOB positions start at 1. A 300-character CLOB returns characters 1 to 300, while a
		// 5000-character CLOB returns only the first 1024.
		if( clob.length() < length )
		{
			length = (int)clob.length();
		}
		return clob.getSubString( 1, length );
	}
	
	public ResultSetBean executeRawUpdate( Session session, String sql )
		throws SQLException
	{
		ResultSetBean rsBean = null;
		Connection conn = session.connection();
		PreparedStatement stmt = null;
		
		try
		{
			logger.info( new StringBuilder( "Start: Executing raw SQL update [" )
				.append( sql ).append( "]" ).toString() );
			
			// Execute query.
			stmt = conn.prepareStatement( sql );
			// Closing the statement in the finally block below covers both success and a thrown
			// SQLException.
			rsBean = executeRawUpdate( stmt );
		}
		finally
		{
			if( stmt != null )
			{
				try
				{
					stmt.close();
				}
				catch( Exception e )
				{
					ErrorHandler.handleError( e, "Error closing statement during raw sql execute" );
				}
			}
		}
		
		logger.info( new StringBuilder( "Finished: Executing raw SQL update [" )
			.append( sql ).append( "]" ).toString() );
		return rsBean;
	}
	
	public ResultSetBean executeRawUpdate( PreparedStatement stmt )
		throws SQLException
	{
		ResultSetBean rsBean = null;
		// Execute query.
		int numResults = stmt.executeUpdate();
		
		// Build a single-cell bean holding the update count.
		rsBean = new ResultSetBean();
		ResultSetCell cell = null;
		cell = new ResultSetCell();
		cell.setColumnName( "Result" );
		cell.setValue( new StringBuilder( String.valueOf( numResults ) )
			.append( " rows updated" ).toString() );
		cell.setColumnIndex( 0 );
		rsBean.addCell( 0, cell );
		
		return rsBean;
	}
	
	/**
	 * Reloads the specified hibernate session by closing it and opening a new one.
	 * 
	 * @param session
	 * @return
	 */
	public static Session reloadSession( Session session )
		throws ServiceException
	{
		// isDirty is consulted only when the session is open, since Hibernate rejects that call on
		// a closed session.
		logger.info( new StringBuilder( "Reloading hibernate session; dirty=[" )
			.append( session.isOpen() && session.isDirty() ).append( "]; open=[" )
			.append( session.isOpen() ).append( "]; connected=[" )
			.append( session.isConnected() ).append( "]" ).toString() );
		
		DBService service = ServiceLocator.locate(DBService.class);
		// Reload session entirely.
		closeSession( session );
		session = service.openSession();
		return session;
	}
}
