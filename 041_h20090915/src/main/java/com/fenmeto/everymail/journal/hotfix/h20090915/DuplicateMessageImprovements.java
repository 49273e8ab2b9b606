/*
 * Hotfix whose apply step only writes one info message, through a Log4j logger named after the
 * object's runtime class.
 */
package com.fenmeto.everymail.journal.hotfix.h20090915;

import com.fenmeto.everymail.journal.error.HotFixException;
import com.fenmeto.everymail.journal.web.hotfix.AbstractHotFix;

import org.apache.log4j.Logger;

public class DuplicateMessageImprovements extends AbstractHotFix 
{

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 7309401177500832551L;

	@Override
	public void applyHotFix() throws HotFixException 
	{
		// Using getClass() rather than a fixed class means a subclass would log under its own
		// name.
		Logger logger = Logger.getLogger( this.getClass() );
		logger.info("Running hotfix to create messageId and hash index on Message table.");
	}
	
}
