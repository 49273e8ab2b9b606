/*
 * Base filter that decides whether a message is transferred. It applies three checks in order,
 * each only while the verdict is still positive: excluded folder, a processed-time header showing
 * recent archiving, and delivery status notifications when the server does not journal them. It
 * starts from a positive verdict, then replaces or mutates it.
 */
package com.fenmeto.everymail.journal.web.synchronize.filter;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.config.WebProperties;
import com.fenmeto.everymail.journal.web.domain.GlobalSettings;
import com.fenmeto.everymail.journal.web.domain.Message;
import com.fenmeto.everymail.journal.web.interfaces.IMessageTransferFilterResult;
import com.fenmeto.everymail.journal.web.interfaces.ITransferFilter;
import com.fenmeto.everymail.journal.web.interfaces.ITransferMailItem;
import com.fenmeto.everymail.journal.web.model.FolderService;
import com.fenmeto.everymail.journal.web.model.GlobalService;
import com.fenmeto.util.EmptyUtil;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class OneTimeBackupTransferFilter implements ITransferFilter
{

	/**
	 * Package-visible so JournalTransferFilter can log through it.
	 */
	final static Logger logger = Logger.getLogger(OneTimeBackupTransferFilter.class);

	public OneTimeBackupTransferFilter()
	{
	
	}
	

	@Override
	public IMessageTransferFilterResult checkTransfer(ITransferMailItem mail,
			Message message, Session session) throws Exception
	{
		IMessageTransferFilterResult result = GenericTransferFilterResult.Transfer();
		
		
		// A message with no folder skips the exclusion check and stays eligible.
		if (message.getFolder() != null)
		{
			FolderService folderService = ServiceLocator.locate(FolderService.class);
			if (folderService.isFolderExcluded(message.getFolder()) == true)
			{
				result = GenericTransferFilterResult.DoNotTransfer("Ignored due to folder exclusion [" + message.getFolder().getDisplayPath() + "]");
			}
			
		}
		else
		{
			logger.info("No folder found for message [" + message.getIdAsString() + "].  Excluded folder check skipped");
		}
		
		
		if (result.isTransfer() == true)
		{
			try
			{
				GlobalService gs = ServiceLocator.locate(GlobalService.class);
				GlobalSettings settings = gs.loadGlobalSettings(session);
			
				// A non-null mrHeader setting enables this check. The header actually read is the
				// one named by getMrProcessedTimeHeader, and only its first value is used.
				String mrHeader = settings.getMrHeader();
				
				if (mrHeader != null && mail.getMailForTransfer() != null && mail.getMailForTransfer().getMessage() != null)
				{
					String headers[] = mail.getMailForTransfer().getMessage().getHeader(settings.getMrProcessedTimeHeader());
					if (EmptyUtil.isEmpty(headers) == false)
					{
						String stamp = headers[0];
						
						//stamp is an epoch time in milliseconds, compared against the configured header check days
						
						boolean okToTransfer = false;
						
						//app name is looked up but not yet used by this check
						String appname = WebProperties.getInstance().getProperty("app-name");
						if (EmptyUtil.isEmpty(appname) == true)
						{
							appname = "application server";
						}

						try 
						{
							long datetime = Long.parseLong(stamp);
							
							long current = System.currentTimeMillis();
							// Window in milliseconds. 24L keeps the arithmetic in long. For
							// example, 2 days gives 172,800,000 ms: a stamp 1 day old is rejected,
							// one 3 days old is accepted, and exactly 2 days is still rejected
							// because the test is strictly greater.
							long diff = (settings.getHeaderCheckDays()*24L*60*60*1000);
							
							if ((current-datetime) > diff)
							{
								okToTransfer = true;
							}
							else
							{
								okToTransfer = false;
								result.setReason("Message ignored as it has header indicating is was recently archived via SMTP");
							}

						}
						catch(NumberFormatException nfe)
						{
							// A stamp that does not parse as a number accepts the message.
							logger.warn("Failed to process header [" + mrHeader + "] value [" + stamp + "] as a number");
							okToTransfer = true;
						}

						result.setTransfer(okToTransfer);
						
					}
					
				}
				
			}
			catch(Exception e)
			{
				// A failure here is reported and leaves the verdict as it stood before the header
				// step, so the message is normally still accepted.
				ErrorHandler.handleError(e, "Failed to access or analyze mail header information during transfer check.  This error has not interrupted the process.");
			}
			
			
		}
		
		/*
		 * if transfer is still ok (means the previous check found no differences because the header did not exist or the header
		 * was not supposed to be checked) then continue with processing dsn check.
		 */
		if(result.isTransfer() == true && message.getMailbox().getMailServer().isJournalNDR() == false) {
			// The message counts as a DSN if either the transfer copy or the original mail reports
			// one.
			boolean dsn = mail.getMailForTransfer().isDSN() || mail.getOriginalMail().isDSN();
			if(dsn == true) result = GenericTransferFilterResult.DoNotTransfer("Ignored due to DSN rule");
		}
			
	
		return result;
	}

}
