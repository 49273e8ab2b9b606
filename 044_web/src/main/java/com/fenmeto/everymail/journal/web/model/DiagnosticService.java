/*
 * Loads DiagnosticTest rows, which are ordered and chained by their sequence number, and runs them
 * by instantiating the tester class named in each row. getFirstTest starts at
 * IDiagnosticTester.FIRST_SEQUENCE, and getNextTest steps forward from a previous test.
 */
package com.fenmeto.everymail.journal.web.model;

import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.web.domain.DiagnosticTest;
import com.fenmeto.everymail.journal.web.interfaces.IDiagnosticTester;
import com.fenmeto.everymail.journal.web.util.HibernateUtils;
import com.fenmeto.util.EmptyUtil;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

public class DiagnosticService extends ServiceBase
{
	@SuppressWarnings("unchecked")
	public List<DiagnosticTest> listAll( Session session )
	{
		String hql = "select t from DiagnosticTest t order by t.sequence";
		Query q = session.createQuery( hql );
		
		return q.list();
	}
	
	public DiagnosticTest load( Session session, String id )
	{
		// The String id is parsed with Integer.parseInt, so non-numeric text throws
		// NumberFormatException.
		return load( session, Integer.valueOf( Integer.parseInt( id ) ), DiagnosticTest.class );
	}
	
	public DiagnosticTest loadBySequence( Session session, String sequence )
	{
		return loadBySequence( session, Integer.parseInt( sequence ) );
	}
	
	public DiagnosticTest loadBySequence( Session session, int sequence )
	{
		String hql = "select t from DiagnosticTest t where t.sequence=:sequence";
		Query q = session.createQuery( hql );
		q.setInteger( "sequence", sequence );
		
		// The result for zero or several matching rows is decided by
		// HibernateUtils.getUniqueResult.
		return (DiagnosticTest)HibernateUtils.getUniqueResult( q );
	}
	
	public DiagnosticTest getFirstTest( Session session )
	{
		return getNextTest( session, null );
	}
	
	public DiagnosticTest getNextTest( Session session, DiagnosticTest previous )
	{
		int sequence = IDiagnosticTester.FIRST_SEQUENCE;
		// If previous is not null; load next test.
		if( previous != null )
		{
			// The next test is exactly the previous sequence plus one. After sequence 4, only
			// sequence 5 is looked up, so a gap in the numbering ends the chain.
			sequence = previous.getSequence() + 1;
		}
		
		// Now load test with calculated sequence.
		return loadBySequence( session, sequence );
	}
	
	public IDiagnosticTester.IDiagnosticTesterResult runTest( DiagnosticTest test )
		throws ExchangeSyncException
	{
		IDiagnosticTester tester = getTester( test );
		return tester.test();
	}
	
	public IDiagnosticTester getTester( DiagnosticTest test )
		throws ServiceException
	{
		IDiagnosticTester tester = null;
		// A blank class name skips instantiation and returns null.
		if( !EmptyUtil.isEmpty( test.getClassName() ) )
		{
			try
			{
				// Class.forName followed by newInstance requires a no-argument constructor that is
				// accessible. Its failures are wrapped in ServiceException, while a class that is
				// not an IDiagnosticTester fails the cast with ClassCastException.
				tester = (IDiagnosticTester)
					Class.forName( test.getClassName() ).newInstance();
			}
			catch( InstantiationException e )
			{
				throw new ServiceException( e );
			}
			catch( IllegalAccessException e )
			{
				throw new ServiceException( e );
			}
			catch( ClassNotFoundException e )
			{
				throw new ServiceException( e );
			}
		}
		return tester;
	}
}
