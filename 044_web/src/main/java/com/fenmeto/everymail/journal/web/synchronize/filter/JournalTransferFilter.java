/*
 * Decides whether a journaled message is archived by adding two checks after the base folder,
 * header and DSN rules. For servers marked internal-only, it gathers sender domains from the mail
 * headers and, when envelope journaling is on, from the envelope data. It rejects the message if
 * any of those domains falls outside the server's domains plus the global ones. It then requires
 * that the sender or some recipient maps to an enabled mailbox, using envelope addresses as a
 * fallback. The verdict object from the superclass is mutated and returned.
 */
package com.fenmeto.everymail.journal.web.synchronize.filter;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.domain.Message;
import com.fenmeto.everymail.journal.web.domain.Recipient;
import com.fenmeto.everymail.journal.web.interfaces.IEnvelopeMailData;
import com.fenmeto.everymail.journal.web.interfaces.IMessageTransferFilterResult;
import com.fenmeto.everymail.journal.web.interfaces.ITransferFactory;
import com.fenmeto.everymail.journal.web.interfaces.ITransferMailItem;
import com.fenmeto.everymail.journal.web.model.MailboxService;
import com.fenmeto.mail.MailUtility;
import com.fenmeto.util.EmptyUtil;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.mail.internet.InternetAddress;

import org.hibernate.Session;

public class JournalTransferFilter extends OneTimeBackupTransferFilter
{

	/**
	 * Extra domains counted as internal. May be null, in which case only the server's own domains
	 * count.
	 */
	private Set<String> globalDomains;
	private ITransferFactory factory = null;
	
	/**
	 * @param globalDomains list of domains to include as internal when calculating
	 * internal external delivery
	 */
	public JournalTransferFilter(Set<String> globalDomains,
			ITransferFactory factory)
	{
		this.globalDomains = globalDomains;
		this.factory = factory;
	}


	@SuppressWarnings("unused")
	@Override
	public IMessageTransferFilterResult checkTransfer(ITransferMailItem mail,
			Message message, Session session) throws Exception
	{
		
		// Starts from the base verdict. If that already rejects the message, neither check below
		// runs and the base reason is kept.
		IMessageTransferFilterResult result = super.checkTransfer(mail, message, session);
		
		MailServer server = message.getMailbox().getMailServer();

		IEnvelopeMailData envelope = null;
		
		/* we only check for internal mail if the mailserver requires it */
		if (result.isTransfer() == true && server.isInternalOnly())
		{
			Set<String> customerDomains = server.getEmailDomainSet();
			// With no server domains configured, the internal-only check is skipped and reIndex
			// keeps its earlier value.
			if (EmptyUtil.isEmpty(customerDomains) == false)
			{
				InternetAddress[] recipients = mail.getMailForTransfer().getAllInternetRecipients();
				InternetAddress sender = mail.getMailForTransfer().getSenderInternetAddress();
				Set<String> recipientDomains = new TreeSet<String>();

				Set<String> senderDomains = new TreeSet<String>();

				if (EmptyUtil.isEmpty(recipients) == false)
				{
					for (InternetAddress address : recipients)
					{
						if (address.getAddress() != null)
						{
							// Domains are lowercased for set lookups, and addresses whose address
							// string is null are skipped.
							recipientDomains.add(MailUtility.getDomainFromAddress(address.getAddress()).toLowerCase());
						}
					}
					
				}
				
				if (sender != null && sender.getAddress() != null)
				{
					senderDomains.add(MailUtility.getDomainFromAddress(sender.getAddress()).toLowerCase());
				}

				if (server.isEnvelopeJournalingEnabled() == true)
				{
					// A null envelope only logs a warning, leaving the header-derived domains as
					// the sole source.
					if (envelope == null) envelope = factory.getEnvelopeData(mail.getOriginalMail(), message);
					if (envelope == null) {
						logger.warn("Envelope Journaling enabled, but Exchange server not set up correctly!\n    No envelope data not found in email. ontinuos archiving may fail!");
					} else {
						Collection<String> envRecipents = envelope.getEnvelopeRecipients();
						String envSender = envelope.getEnvelopeSender();
						
						if (EmptyUtil.isEmpty(envRecipents) == false) {
							for (String rec : envRecipents) {
								recipientDomains.add(MailUtility.getDomainFromAddress(rec).toLowerCase());
							}							
						}
						if (EmptyUtil.isEmpty(envSender) == false)
						{
							senderDomains.add(MailUtility.getDomainFromAddress(envSender).toLowerCase());
						}
					}
				}
				
				if (globalDomains != null)
				{
					// Adds the global domains so they count as internal in the membership test
					// below.
					customerDomains.addAll(globalDomains);
				}

				boolean serverDomainMatch = false;
				boolean externalDomainMatch = false;
				
				// Walks the sender domains in sorted order. An internal domain sets
				// serverDomainMatch. The first external domain sets externalDomainMatch and
				// rejects with a reason. The loop breaks at an external domain once an internal
				// one has been seen. Afterwards the two flags mean "any internal" and "any
				// external", and an empty sender set leaves the message accepted.
				for (String senderEmailDomain : senderDomains)
				{
					if (customerDomains.contains(senderEmailDomain))
					{
						serverDomainMatch = true;
						
						continue;
					}
					
					if (result.isTransfer())
					{
						externalDomainMatch = true;
						result.setTransfer(false);
						result.setReason("Message is external in origin.");
						
						if (serverDomainMatch == false)
						{
							continue;
						}
						
					}
					else if (serverDomainMatch == false)
					{
						continue;
					}
					
					break;
					
				}
				/* if we are got a match to original mailbox domain and got an additional mismatch that is external */
				result.setReIndex( (serverDomainMatch == true && externalDomainMatch == true) );

				
			}
		}
		
		// Runs for every still-accepted message, including those that passed the internal-only
		// check, and requires a link to an enabled mailbox.
		if (result.isTransfer())
		{
			boolean okToGo = false;
			
			
			try
			{
				MailboxService mailboxService = ServiceLocator.locate(MailboxService.class);
				
				// The header sender is looked up on this server first, and an enabled mailbox is
				// enough to accept.
				Mailbox senderMailbox = mailboxService.loadByAddress(session, message.getSenderAddress(), server);
				Mailbox recipientMailbox = null;
				
				List<Recipient> recipients = null;
				
				//======
				//check that the message or its sender belongs to an enabled mailbox
				//======
				if (senderMailbox != null)
				{
					if (senderMailbox.isEnabled() == true)
					{
						okToGo = true;
					}

				}
				
				if (okToGo == false)
				{
					// Otherwise, any recipient already linked to an enabled mailbox accepts the
					// message, and the first match ends the scan.
					recipients = message.getRecipients();
					if (EmptyUtil.isEmpty(recipients) == false)
					{
						for (Recipient recipient : recipients)
						{
							recipientMailbox = recipient.getMailbox();
							if (recipientMailbox != null)
							{
								if (recipientMailbox.isEnabled() == true)
								{
									okToGo = true;
									break;
								}
								
							}
						}
					}
					
				}
				
				// As a last resort, the envelope sender and then each envelope recipient are
				// resolved by address on this server, in the same order as above.
				if (!okToGo && server.isEnvelopeJournalingEnabled()) {
					envelope = factory.getEnvelopeData(mail.getOriginalMail(), message);

					senderMailbox = mailboxService.loadByAddress(session, envelope.getEnvelopeSender(), server);
					
					if (senderMailbox != null)
					{
						if (senderMailbox.isEnabled() == true)
						{
							okToGo = true;
						}

					}
					
					if (okToGo == false)
					{
						Collection<String> strRecipients = envelope.getEnvelopeRecipients();
						if (EmptyUtil.isEmpty(strRecipients) == false)
						{
							for (String rec : strRecipients)
							{
								recipientMailbox = mailboxService.loadByAddress(session, rec, server);
								if (recipientMailbox != null)
								{
									if (recipientMailbox.isEnabled() == true)
									{
										okToGo = true;
										break;
									}
									
								}
							}
						}
						
					}
				}
				
				
				
			}
			catch(Exception e)
			{
				// Any failure during these lookups accepts the message rather than dropping it,
				// after the error is reported.
				okToGo = true;
				ErrorHandler.handleError(e, "Error while inspecting message recipients during journal transfer");
			}
			
			// Overwrites the verdict, and only a complete miss sets the reason below.
			result.setTransfer(okToGo);
			
			if (okToGo == false)
			{
				result.setReason("Does not reference any enabled mailboxes");
			}
			
		}
		
		
		return result;
	}

}
