/*
 * Turns the domain list stored on each mail server into separate EmailDomain records, inside one
 * Hibernate session and transaction. Each server's domains are trimmed, lowercased and
 * deduplicated, then looked up by name and server. Only those with no existing record are
 * collected. These are saved after every server has been checked, then the transaction commits. A
 * ServiceException rolls back and is rethrown as a HotFixException, and the session is closed in
 * every case.
 */
package com.fenmeto.everymail.journal.hotfix.h20080130;

import com.fenmeto.everymail.journal.error.HotFixException;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.EmailDomain;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.hotfix.AbstractHotFix;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.MailServerService;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class EmailDomainHotfix extends AbstractHotFix {
	static Logger logger = Logger.getLogger(EmailDomainHotfix.class);
	private static final long serialVersionUID = 7608027701730390270L;

	/** {@inheritDoc}*/
	public void applyHotFix() throws HotFixException {
		Session session = null;
		Transaction tx = null;
		
		try {
			DBService dbService = ServiceLocator.locate(DBService.class);
			MailServerService service = ServiceLocator.locate(MailServerService.class);
		
			// The session and transaction cover every lookup and save, so no new record persists
			// until the commit below.
			session = dbService.openSession();
			tx = session.beginTransaction();
			
			// Load all the Mail Servers
			List<MailServer> servers = service.listAll(session);
			
			if (servers != null && servers.size() > 0) {
				Set<String> domains = null;
				List<EmailDomain> domainsToAdd = null;
				EmailDomain eDomain = null;
				
				for (MailServer server : servers) {
					logger.info( new StringBuilder("Copying domains for server [").append(server.getHost()).append("]").toString());
					// A fresh TreeSet per server merges names that differ only in case or
					// surrounding spaces, e.g. " Example.com" and "example.com" become one entry,
					// and gives them in sorted order.
					domains = new TreeSet<String>();
					String[] arrDomains = server.getEmailDomainsAsArray();
					
					logger.info( new StringBuilder("Located ").append(arrDomains == null ? "0" : arrDomains.length).append(" domains for ")
										.append("server [").append(server.getHost()).append("]").toString());
					
					if (arrDomains != null) {
						for (int i = 0; i < arrDomains.length; i++) {
							domains.add(arrDomains[i].trim().toLowerCase());
						}
					}
					
					if (domains != null && domains.size() > 0) {
						// Collect new domains across all servers
						if (domainsToAdd == null) {
							domainsToAdd = new LinkedList<EmailDomain>();
						}
						
						for (String domain : domains) {
							logger.info( new StringBuilder("Checking domain [").append(domain).append("] for server [")
										.append(server.getHost()).append("]").toString());
							// The lookup is keyed by both name and server, so the same domain
							// under two servers yields two records.
							eDomain = service.loadDomain(session, domain, server);
							
							if (eDomain == null) {
								eDomain = new EmailDomain();
								eDomain.setDomain(domain);
								eDomain.setMailServer(server);
								eDomain.setSelected(true);
								eDomain.setIncludeSubDomains(true);
								eDomain.setDateCreated(new Date());
								
								// Saving waits until all servers are checked, so no new record is
								// added to the session while lookups run.
								domainsToAdd.add(eDomain);
							}
							else {
								logger.info( new StringBuilder("Domain [").append(domain).append("] already exists for server [")
											.append(server.getHost()).append("]").toString());
							}
						}
					}
				}
				
				if (domainsToAdd != null && domainsToAdd.size() > 0) {
					for (EmailDomain domain : domainsToAdd) {
						logger.info( new StringBuilder("Saving domain [").append(domain.getDomain()).append("] for server [")
										.append(domain.getMailServer().getHost()).append("]").toString());
						session.save(domain);
					}
				}
			}

			// This also runs when there are no servers or no new domains, ending an empty
			// transaction.
			tx.commit();
		}
		catch (ServiceException e) {
			if (tx != null && tx.isActive()) {
				tx.rollback();
			}
		
			throw new HotFixException(e);
		}
		finally {
			DBService.closeSession(session);
		}
	}

}
