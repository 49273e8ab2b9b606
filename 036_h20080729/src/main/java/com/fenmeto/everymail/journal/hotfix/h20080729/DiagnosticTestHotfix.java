/*
 * Seeds five default diagnostic test records into the database, each with a sequence, name,
 * description, tester class name and creation time, adding only those not already present.
 * applyHotFix builds the rows in a table, opens a session through the located DBService and starts
 * one transaction. It then checks each row by sequence and saves only the missing ones. All
 * inserts commit together, any exception rolls back the active transaction and is rethrown as
 * HotFixException, and the session is closed in every case.
 */
package com.fenmeto.everymail.journal.hotfix.h20080729;

import com.fenmeto.everymail.journal.error.HotFixException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.diagnostics.tester.ArchiveServerTest;
import com.fenmeto.everymail.journal.web.diagnostics.tester.DBIntegrityTest;
import com.fenmeto.everymail.journal.web.diagnostics.tester.LdapServerTest;
import com.fenmeto.everymail.journal.web.diagnostics.tester.MailServerTest;
import com.fenmeto.everymail.journal.web.diagnostics.tester.MailboxTest;
import com.fenmeto.everymail.journal.web.domain.DiagnosticTest;
import com.fenmeto.everymail.journal.web.hotfix.AbstractHotFix;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.DiagnosticService;

import java.util.Date;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Hibernate HotFix script.
 * 
 * Registers default set of diagnostic tests.
 * 
 */
public class DiagnosticTestHotfix extends AbstractHotFix
{
	private static final long serialVersionUID = 8593085858314809862L;
	
	public DiagnosticTestHotfix()
	{
		super();
	}
	
	@Override
	public void applyHotFix() throws HotFixException
	{
		Session session = null;
		Transaction tx = null;
		// Each row holds five columns in fixed order (sequence, name, description, tester class
		// name, creation date), and the loop reads them by these indices.
		Object[][] tests = new Object[5][5];
		
		// date
		Date now = new Date();
		
		// Database Integrity Test
		tests[0][0] = 1;
		tests[0][1] = "Database Integrity Check";
		tests[0][2] = "Verifies the integrity of the internal database";
		tests[0][3] = DBIntegrityTest.class.getName();
		tests[0][4]= now;
		
		// Archive Server Test
		tests[1][0] = 2;
		tests[1][1] = "Archive Server Check";
		tests[1][2] = "Verifies access and authentication against the archive server";
		tests[1][3] = ArchiveServerTest.class.getName();
		tests[1][4]= now;
		
		// Mail Server Test
		tests[2][0] = 3;
		tests[2][1] = "Mail Server Check";
		tests[2][2] = "Verifies access and authentication against active mail servers";
		tests[2][3] = MailServerTest.class.getName();
		tests[2][4]= now;
		
		// Directory Server Test
		tests[3][0] = 4;
		tests[3][1] = "Directory Server Check";
		tests[3][2] = "Verifies access and authentication against active directory servers";
		tests[3][3] = LdapServerTest.class.getName();
		tests[3][4]= now;
		
		// Mailbox Test
		tests[4][0] = 5;
		tests[4][1] = "Mailbox Access Check";
		tests[4][2] = "Verifies access and authentication against active mailboxes";
		tests[4][3] = MailboxTest.class.getName();
		tests[4][4]= now;
		
		try
		{
			DiagnosticService service = ServiceLocator.locate(DiagnosticService.class);
			DBService dbservice = ServiceLocator.locate(DBService.class);
			session = dbservice.openSession();
			tx = session.beginTransaction();
			
			DiagnosticTest test = null;
			for(int i=0;i<tests.length; i++)
			{
				// The lookup uses i+1, so row i must carry sequence i+1 in column 0; for example,
				// row 3 is checked and stored as sequence 4.
				test = service.loadBySequence(session, (i+1));
				// Existing tests are left untouched, so rerunning the hotfix adds nothing new.
				if(test == null)
				{
					test = new DiagnosticTest();
					test.setSequence(Integer.parseInt(tests[i][0].toString()));
					test.setName(tests[i][1].toString());
					test.setDescription(tests[i][2].toString());
					test.setClassName(tests[i][3].toString());
					test.setDateCreated((Date)tests[i][4]);
					
					DBService.save(session, test);
				}
			}
			tx.commit();
		}
		catch(Exception e)
		{
			// The transaction is null if the failure came before beginTransaction, for instance
			// while locating a service.
			if (tx != null && tx.isActive())
				tx.rollback();
			throw new HotFixException(e);
		}
		finally
		{
			// Runs after success and failure alike; the session is still null if openSession was
			// never reached.
			DBService.closeSession(session);
		}
	}
}
