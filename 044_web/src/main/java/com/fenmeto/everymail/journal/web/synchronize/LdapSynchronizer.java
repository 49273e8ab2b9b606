/*
 * Reconciles the local mailbox records of one LDAP server with that server, and creates matching
 * accounts on an archive server. A pass loads the global settings and the server, then connects an
 * adapter class chosen by the server's protocol. It re-checks each synced regular mailbox, then
 * each synced distribution list, through doMailbox. It then lists LDAP entries with the configured
 * query and runs doUser on users first and lists second. After disconnecting, it clears the
 * archived flag of mailboxes reported archived but not indexed. Each mailbox or user gets its own
 * transaction, so one failure rolls back only that entry, and the pause and running flags are
 * checked between entries.
 */
package com.fenmeto.everymail.journal.web.synchronize;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.error.TransferException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.adapter.ldap.SimpleLdapQuery;
import com.fenmeto.everymail.journal.web.domain.ArchiveServer;
import com.fenmeto.everymail.journal.web.domain.GlobalSettings;
import com.fenmeto.everymail.journal.web.domain.LdapServer;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.domain.MailboxAlias;
import com.fenmeto.everymail.journal.web.interfaces.IAuthenticator;
import com.fenmeto.everymail.journal.web.interfaces.ILdapAdapter;
import com.fenmeto.everymail.journal.web.interfaces.ILdapHost;
import com.fenmeto.everymail.journal.web.interfaces.ILdapQuery;
import com.fenmeto.everymail.journal.web.interfaces.ILdapUser;
import com.fenmeto.everymail.journal.web.interfaces.IMailboxAlias;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizerTask;
import com.fenmeto.everymail.journal.web.model.ArchiveServerService;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.GlobalService;
import com.fenmeto.everymail.journal.web.model.LdapServerService;
import com.fenmeto.everymail.journal.web.model.MailboxService;
import com.fenmeto.everymail.journal.web.model.TransferService;
import com.fenmeto.everymail.journal.web.model.UserService;
import com.fenmeto.everymail.journal.web.synchronize.task.LdapSynchronizeTask;
import com.fenmeto.everymail.journal.web.transfer.factory.TransferAdapterFactory;
import com.fenmeto.mail.MailUtility;
import com.fenmeto.util.EmptyUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Supplies the process step of AbstractSynchronizer and relies on the inherited isPaused,
 * isRunning and setCurrentMessage for job control and progress.
 */
public class LdapSynchronizer extends AbstractSynchronizer {

	static Logger logger = Logger.getLogger(LdapSynchronizer.class);

	/* (non-Javadoc)
	 * @see com.fenmeto.everymail.journal.web.synchronize.AbstractSynchronizer#process(com.fenmeto.everymail.journal.web.interfaces.ISynchronizerTask, org.hibernate.Session)
	 */
	@Override
	protected void process(ISynchronizerTask task, Session session)
			throws Exception {

		// The task must be an LdapSynchronizeTask, or the cast throws ClassCastException before
		// any work starts.
		LdapSynchronizeTask lTask = (LdapSynchronizeTask) task;
		LdapServerService service = ServiceLocator.locate(LdapServerService.class);
		MailboxService mailboxService = ServiceLocator.locate(MailboxService.class);
		GlobalService globalService = ServiceLocator.locate(GlobalService.class);

		// The global settings provide the query text that selects which LDAP entries are listed in
		// the user pass.
		GlobalSettings settings = globalService.loadGlobalSettings(session);

		ArchiveServerService archiveServerService = ServiceLocator.locate(ArchiveServerService.class);

		LdapServer server = service.load(session, Integer.valueOf(lTask.getLdapServerId()), LdapServer.class);
		ILdapAdapter adapter = null;
		IAuthenticator auth = server.getDomainAuthenticator();
		// The LDAP server entity itself supplies the connection details for the adapter.
		ILdapHost host = server;
		ILdapQuery query = new SimpleLdapQuery(settings.getLdapQuery());
		Collection<Mailbox> mailboxes = null;
		Transaction tx = null;

		/*
		 * We will only attempt this operation if the Ldap server is marked active
		 * and if the job is currently running and not marked paused.
		 */
		if(server.isActive() && !isPaused() && isRunning()) {

			ArchiveServer archiveServer = archiveServerService.loadArchiveServer(session);
			// The adapter class is named by the protocol and needs a public no-argument
			// constructor; any reflection failure escapes process before the try, so no connection
			// exists to close.
			adapter = (ILdapAdapter) Class.forName(server.getProtocol().getAdapter()).newInstance();

			try {

				// Connecting inside the try means disconnect still runs if connect itself throws.
				adapter.connect(host, auth);

				mailboxes = mailboxService.listAllMailboxesBySyncStatus(session, server, true);

				if(!EmptyUtil.isEmpty(mailboxes)) {

					for(Mailbox mailbox : mailboxes) {

						/*
						 * If this job is paused or has been stopped then
						 * break
						 */
						if(isPaused() || !isRunning()) {

							break;

						}

						/* Distribution lists are checked after the regular mailboxes */

						if(!mailbox.isDistributionList()) {
							// Distribution lists are skipped here because the second query returns
							// them and they are checked in the next loop.
							doMailbox(session, adapter, mailbox, server, archiveServer);
						}
					}
				}

				/* Now check the distribution lists */

				mailboxes = mailboxService.listDistributionListsBySyncStatus(session, server, true);

				if(!EmptyUtil.isEmpty(mailboxes)) {

					for(Mailbox mailbox : mailboxes) {

						/*
						 * If this job is paused or has been stopped then
						 * break
						 */
						if(isPaused() || !isRunning()) {

							break;

						}

						// doMailbox catches every Throwable itself, so one failing list never ends
						// this loop; only the pause and running checks can stop it.
						doMailbox(session, adapter, mailbox, server, archiveServer);
					}
				}

				/* Now query the LDAP server for user updates */

				if(!isPaused() && isRunning()) {

					Collection<ILdapUser> users = null;

					// The adapter may return null or an empty collection; both take the zero-users
					// branch below.
					users = adapter.list(query);

					if(users != null && users.size() > 0) {

						logger.warn(new StringBuilder("[")
						.append(users.size())
						.append("] users returned with LDAP query [")
						.append(query)
						.append("]")
						.toString());

						/* Users and lists are returned together, so lists are collected	*/
						/* separately and synchronized after all users.						*/

						Set<ILdapUser>	lists = new HashSet<ILdapUser>();

						for(ILdapUser user : users) {

							/*
							 * Break if prematurely stopped or paused
							 */
							if(isPaused() || !isRunning()) {

								break;

							}

							// Lists go into a HashSet, so they are handled in no fixed order once
							// every user is done.
							if(user.isDistributionList()) {

								lists.add(user);

							} else {

								// The boolean returned by doUser is not used here.
								doUser(session, adapter, query, server, archiveServer, user);

							}
						}

						// Handling lists only after all users means most member mailboxes already
						// exist, so getMailbox finds them and updateMembers creates fewer of them.
						if(!EmptyUtil.isEmpty(lists)) {

							for(ILdapUser user : lists) {

								if(!isPaused() && isRunning()) {

									doUser(session, adapter, query, server, archiveServer, user);

								} else {

									break;
								}
							}
						}
					} else {

						logger.warn(new StringBuilder("Zero users returned with LDAP query [")
						.append(query)
						.append("]")
						.toString());
					}
				}

			} finally {

				if(adapter != null) {
					adapter.disconnect();
				}
			}

			/*
			 * Reset the archived status of mailboxes that report having been
			 * archived but not yet indexed.
			 */

			MailServer mailServer = server.getMailServer();

			// This reset sits outside the pause and running checks, so it runs even when the pass
			// above stopped early.
			List<Mailbox> toBeMarked = mailboxService.listMailboxesByIndexedArchivedStatus(session, mailServer, false, true, true);

			if(!EmptyUtil.isEmpty(toBeMarked)) {

				for(Mailbox mailbox : toBeMarked) {

					logger.warn(new StringBuilder("Mailbox [")
					.append(mailbox.getEmailAddress())
					.append("] reports having been archived, but not yet indexed.  Archived status will be reset.")
					.toString());

					try {

						// Each reset commits on its own, so a failure rolls back only that mailbox
						// and the loop moves on to the next one.
						tx = session.beginTransaction();
						mailbox.setArchived(false);
						tx.commit();

					} catch (Exception e) {
						if(tx != null && tx.isActive()) {
							tx.rollback();							
						}
						/*
						 * Write the exception but don't stop; continue with the next mailbox
						 */
						ErrorHandler.handleError(e, "Error updating mailboxes");
					}
				}
			}
		}
	}

	/**
	 * Re-checks one locally known mailbox against LDAP by its user ID and then tries to create the
	 * remote archive account. It runs in its own transaction, and every Throwable is rolled back
	 * and logged rather than thrown, so the calling loop always continues.
	 */
	private void doMailbox(
			Session session, 
			ILdapAdapter adapter, 
			Mailbox mailbox, 
			LdapServer server, 
			ArchiveServer archiveServer) {

		Transaction tx = null;
		ILdapUser ldapUser = null;

		try {

			tx = session.beginTransaction();

			logger.info(new StringBuilder("Checking local mailbox [")
			.append(mailbox.getEmailAddress())
			.append("] against ldap server [")
			.append(server.getHost())
			.append("]")
			.toString());

			setCurrentMessage(mailbox.getEmailAddress());

			// The lookup uses the stored user ID, not the email address, so a mailbox whose
			// address changed in LDAP is still found.
			ldapUser = adapter.getUser(mailbox.getUserID());

			if(ldapUser == null) {

				logger.info(new StringBuilder("Local mailbox [")
				.append(mailbox.getEmailAddress())
				.append("] does not exist in server [")
				.append(server.getHost())
				.append("].  Marking as unavailable")
				.toString());

				// A mailbox missing from LDAP loses its members and its sync flag, so the next
				// pass's sync-status query skips it.
				mailbox.setMembers(null);
				mailbox.setUnavailable(true);
				mailbox.setSync(false);
				DBService.save(session, mailbox);

			} else {

				// The flag is cleared when the user is found again, so a mailbox once marked
				// unavailable recovers automatically.
				mailbox.setUnavailable(false);

			}

			/* If it isn't the journal mailbox and if an archive server has been	*/
			/* configured for transfer then do the archive end of the thing.		*/

			/*
			 * Mailbox must be active before creating remote account
			 */

			if(!mailbox.isJournalMailbox()) {

				// Remote creation needs all four conditions: an archive server exists, it is
				// active, the mailbox is not yet transferred, and LDAP reports the account
				// enabled.
				if(archiveServer != null && archiveServer.isActive() && !mailbox.isTransferred() && mailbox.isLdapEnabled()) {

					try {

						mailbox.setTransferred(createRemoteUserAccount(mailbox, archiveServer, session));

					} catch (Exception e) {

						ErrorHandler.handleError(e, "Error during remote user account creation");

						/* Schedule a user create job for this mailbox instead */

						UserService userService = ServiceLocator.locate(UserService.class);
						// createRemoteUserAccount already schedules a job when it returns false;
						// this covers the case where it throws instead, for example from the
						// connection test.
						userService.createUserCreateJob(session, mailbox, true);
					}

				} else {

					if(mailbox.isTransferred()) {

						logger.info(new StringBuilder("Skipping remote user account creation for mailbox [")
						.append(mailbox.getMailbox())
						.append("]. Mailbox already transferred.")
						.toString());
					}
				}

			} else {

				// Marking the journal mailbox as transferred keeps it out of remote account
				// creation on later passes too.
				mailbox.setTransferred(true);

				logger.info(new StringBuilder("Remote user creation skipped for mailbox [")
				.append(mailbox.getEmailAddress())
				.append("] because it is the journal mailbox.")
				.toString());
			}

			// Flushing before commit writes the changes made to the attached entity, such as the
			// unavailable and transferred flags, within this transaction.
			session.flush();
			tx.commit();

		} catch (Throwable e) {

			if(tx != null && tx.isActive()) {
				tx.rollback();
			}

			ErrorHandler.handleError(e, "Error during local mailbox synchronization");

		}
	}

	/**
	 * Finds or creates the local mailbox for one LDAP entry, refreshes it, marks a journal
	 * mailbox, and creates the remote account. It returns the alias or member change flag, which
	 * stays false for new and deleted mailboxes; errors are rolled back and logged, never thrown.
	 */
	private boolean doUser(Session session, ILdapAdapter adapter, ILdapQuery query, LdapServer server, ArchiveServer archiveServer, ILdapUser user) 
	throws ServiceException {

		Transaction tx = null;
		Mailbox mailbox = null;
		String alias = null;
		String username = null;
		String address = null;
		String boxName = null;
		boolean mailboxChanged = false;
		boolean mailboxEnabled = true;

		MailboxService mailboxService = ServiceLocator.locate(MailboxService.class);

		try {

			tx = session.beginTransaction();

			logger.info(new StringBuilder("Checking ldap user [")
			.append(user.getEmailAddress())
			.append("] against local repository")
			.toString());

			mailbox = getMailbox(server, user, session);

			if(mailbox == null) {

				logger.info(new StringBuilder("No local mailbox found for ldap user [")
				.append(user.getEmailAddress())
				.append("].  Creating...")
				.toString());

				// A new mailbox takes its aliases and members from LDAP inside createMailbox, so
				// it never counts as changed.
				mailbox = createMailbox(adapter, query, server, user, session);

			} else {

				logger.info(new StringBuilder("Local mailbox found for ldap user [")
				.append(user.getEmailAddress())
				.append("]")
				.toString());

				// Only existing mailboxes can block remote account creation through this flag; new
				// ones keep the default of true.
				mailboxEnabled = mailbox.isEnabled();

				/* Deleted mailboxes are not updated from LDAP */
				if(!mailbox.isDeleted()) {
					// Deleted mailboxes keep their local fields, aliases and members untouched.
					mailboxChanged = updateMailbox(adapter, query, mailbox, server, user, session);
					if(mailboxChanged) {
						logger.info(new StringBuilder("Detected change in alias listing for [")
						.append(user.getEmailAddress())
						.append("].  Resetting transfer flag")
						.toString());
						// Clearing the flag makes the remote account step below run again, so the
						// archive side receives the new aliases or members.
						mailbox.setTransferred(false);
					}
				}
			}

			// Null fields become empty strings so the case-insensitive comparisons below cannot
			// throw.
			alias = mailbox.getUserID() == null ? "" : mailbox.getUserID();
			username = mailbox.getUsername() == null ? "" : mailbox.getUsername();
			address = mailbox.getEmailAddress() == null ? "" : mailbox.getEmailAddress();
			boxName = server.getMailServer().getJournalMailbox();

			/* Mark any journal mailbox */

			if(!EmptyUtil.isEmpty(boxName) && (address.equalsIgnoreCase(boxName) || alias.equalsIgnoreCase(boxName) || username.equalsIgnoreCase(boxName))) {

				server.getMailServer().setJournal(mailbox);
				// The journal mailbox is always kept in sync, even when it is not a distribution
				// list.
				mailbox.setSync(true);

			}

			// This runs for every mailbox that reaches this point, whether it was just created or
			// already existed.
			mailboxService.attachMailboxForRecipient(session, mailbox);

			if(mailboxEnabled) {

				/* If it isn't the journal mailbox and if an archive server has been		*/
				/* configured for transfer then do the archive end of the thing.		*/

				/*
				 * Mailbox must be active before creating remote account
				 */

				if(!mailbox.isJournalMailbox()) {

					if(archiveServer != null && archiveServer.isActive() && !mailbox.isTransferred() && mailbox.isLdapEnabled()) {

						try {

							// Unlike doMailbox, an exception here is only logged; a job is
							// scheduled only when the call returns false.
							mailbox.setTransferred(createRemoteUserAccount(mailbox, archiveServer, session));

						} catch (Exception e) {

							ErrorHandler.handleError(e, "Error during remote user account creation");

						}

					} else {

						if(mailbox.isTransferred()) {

							logger.info(new StringBuilder("Skipping remote user account creation for mailbox [")
							.append(mailbox.getMailbox())
							.append("]. Mailbox already transferred.")
							.toString());

						} else if(!mailbox.isLdapEnabled()) {

							logger.info(new StringBuilder("Skipping remote user account creation for mailbox [")
							.append(mailbox.getMailbox())
							.append("]. Mailbox is disabled on the server.")
							.toString());

						}
					}

				} else  {

					mailbox.setTransferred(true);

					logger.info(new StringBuilder("Remote user creation skipped for mailbox [")
					.append(mailbox.getEmailAddress())
					.append("] because it is the journal mailbox.")
					.toString());
				}
			}

			// Progress shows the mailbox's stored address, which updateMailbox has just
			// lowercased.
			setCurrentMessage(mailbox.getEmailAddress());

			session.flush();

			tx.commit();

		} catch (Throwable e) {

			if(tx != null && tx.isActive()) {
				tx.rollback();
			}

			ErrorHandler.handleError(e, "Error during remote mailbox synchronization");
		}

		return mailboxChanged;
	}

	private Mailbox getMailbox(LdapServer server, ILdapUser user, Session session) 
	throws Exception {

		MailboxService service = ServiceLocator.locate(MailboxService.class);

		// A null result means no local mailbox matches, and callers then create one.
		return service.loadByUser(session, server, user);
	}

	/**
	 * Builds and saves a mailbox for an LDAP entry, then its aliases and members. For a list,
	 * missing members are created through updateMembers, which calls back into this method, so
	 * nested lists are built recursively.
	 */
	private Mailbox createMailbox(ILdapAdapter adapter, ILdapQuery userQuery, LdapServer server, ILdapUser user, Session session) 
	throws Exception {

		Mailbox mailbox = new Mailbox();
		// The new mailbox has no id yet, so updateMailbox only copies fields here and skips the
		// alias and member reconciliation.
		updateMailbox(adapter, userQuery, mailbox, server, user, session);
		// New mailboxes are synced only if they are distribution lists.
		mailbox.setSync(user.isDistributionList());
		// Saving first gives the mailbox an id, which the alias rows below need before they can
		// reference it.
		mailbox.setId(DBService.save(session, mailbox));

		Collection<String> cAliases = user.getAliases();
		List<IMailboxAlias> aliases = new LinkedList<IMailboxAlias>();

		if(!EmptyUtil.isEmpty(cAliases)) {
			MailboxAlias alias = null;
			for(String string : cAliases) {
				alias = new MailboxAlias();
				// Aliases are stored lowercase, the same form aliasDiff produces from local
				// aliases when comparing.
				alias.setEmailAddress(string.toLowerCase());
				alias.setMailbox(mailbox);
				alias.setId(DBService.save(session, alias));
				aliases.add(alias);
			}
		}

		mailbox.setMailboxAliases(aliases);

		// Members are resolved only after the list itself is saved, so member lookups and
		// creations cannot find it unsaved.
		updateMembers(adapter, server, session, mailbox, user, userQuery);

		return mailbox;
	}

	/**
	 * For distribution lists only, compares LDAP member addresses with local ones and rebuilds the
	 * member list only when they differ. An empty LDAP result clears the members but still returns
	 * false.
	 */
	private boolean updateMembers(ILdapAdapter adapter, LdapServer server, Session session, Mailbox mailbox, ILdapUser user, ILdapQuery userQuery) 
	throws Exception {

		boolean diff = false;

		/* Handle updates to members of distribution list */

		if(mailbox.isDistributionList()) {

			Collection<ILdapUser> cMembers = adapter.listMembers(userQuery, user);

			Mailbox mMember = null;

			if(!EmptyUtil.isEmpty(cMembers)) {

				Collection<Mailbox> currentMembers = mailbox.getMembers();

				if(!EmptyUtil.isEmpty(currentMembers)) {

					// Collections of different sizes always count as a change; with equal sizes
					// the address sets are compared.
					if(cMembers.size() == currentMembers.size()) {

						Set<String> currentMemberSet = new HashSet<String>();
						Set<String> ldapMemberSet = new HashSet<String>();

						for(Mailbox current : currentMembers) {
							currentMemberSet.add(current.getEmailAddress());
						}

						for(ILdapUser currentLdap : cMembers) {
							ldapMemberSet.add(currentLdap.getEmailAddress());
						}

						// Adding the LDAP set and then removing it leaves the local addresses
						// absent from LDAP; with local {a,b} and LDAP {a,c}, the union {a,b,c}
						// minus {a,c} leaves {b}, so diff is true.
						currentMemberSet.addAll(ldapMemberSet);
						currentMemberSet.removeAll(ldapMemberSet);

						diff = currentMemberSet.size() > 0;

					} else {
						diff = true;
					}
				} else {
					diff = true;
				}

				/* Only update the mailbox members IF they have changed */

				if(diff) {

					// The LinkedHashSet drops repeated mailboxes while keeping LDAP order.
					Collection<Mailbox> members = new LinkedHashSet<Mailbox>();

					for(ILdapUser member : cMembers) {

						mMember = getMailbox(server, member, session);

						if(mMember == null) {
							// Members unknown locally are created as full mailboxes, which can
							// recurse into their own members if they are lists.
							mMember = createMailbox(adapter, userQuery, server, member, session);
						}

						members.add(mMember);
					}

					List<Mailbox> lMembers = new LinkedList<Mailbox>();
					lMembers.addAll(members);
					mailbox.setMembers(lMembers);
				}

			} else {

				mailbox.setMembers(null);
			}
		}

		return diff;
	}

	/**
	 * Overwrites the mailbox fields from the LDAP entry every time. Only for a mailbox that
	 * already has an id, it rebuilds changed aliases and members. The result reports only alias or
	 * member changes, not changes to plain fields such as name or quota.
	 */
	private boolean updateMailbox(ILdapAdapter adapter, ILdapQuery userQuery, Mailbox mailbox, LdapServer server, ILdapUser user, Session session) 
	throws Exception {

		boolean diff = false;

		// Domain and mailbox address are lowercased so later lookups and comparisons see a single
		// form.
		mailbox.setDomain(server.getDomainAuthenticator().getDomain().toLowerCase());
		mailbox.setLdapServer(server);
		mailbox.setMailServer(server.getMailServer());
		mailbox.setMailbox(user.getEmailAddress().toLowerCase());
		mailbox.setName(user.getFullName());
		mailbox.setDistributionList(user.isDistributionList());
		mailbox.setMailboxQuotaKB(user.getMailboxQuotaKB());
		mailbox.setUsername(MailUtility.getUsernameFromAddress(user.getEmailAddress()));
		mailbox.setUserID(user.getUserID());
		mailbox.setLdapEnabled(user.isLdapEnabled());

		if(mailbox.getId() != null) {

			/* Update aliases for the existing mailbox */

			List<IMailboxAlias> aliases = mailbox.getMailboxAliases();

			Collection<String> cAliases = user.getAliases();

			diff = aliasDiff(aliases, cAliases);

			/* Only update the mailbox aliases IF they have changed */

			if(diff) {

				if(!EmptyUtil.isEmpty(aliases)) {
					for(IMailboxAlias alias : aliases) {
						// Changed aliases are replaced wholesale: every old row is deleted and all
						// LDAP aliases are saved again.
						session.delete(alias);
					}
				}

				aliases = new LinkedList<IMailboxAlias>();

				if(!EmptyUtil.isEmpty(cAliases)) {

					MailboxAlias alias = null;

					for(String string : cAliases) {
						alias = new MailboxAlias();
						alias.setEmailAddress(string.toLowerCase());
						alias.setMailbox(mailbox);
						alias.setId(DBService.save(session, alias));
						aliases.add(alias);
					}
				}

				mailbox.setMailboxAliases(aliases);
			}

			/* Handle updates to members of distribution list */

			if(mailbox.isDistributionList()) {
				// The OR keeps a detected alias change even when the members are unchanged.
				diff |= updateMembers(adapter, server, session, mailbox, user, userQuery);
			}
		}

		return diff;
	}

	/**
	 * aliasDiff() determines if any differences have occurred
	 * between the local mailbox's aliases and those that 
	 * reside with ldap.
	 * 
	 * @param localAliases
	 * @param remoteAliases
	 * @return
	 */
	private boolean aliasDiff(Collection<IMailboxAlias> localAliases, Collection<String> remoteAliases) {

		// Worked case: local "A@x" against remote "a@x" matches, because only the local side is
		// lowercased; a remote entry in upper case therefore never matches, and aliasDiff reports
		// a change.
		if(EmptyUtil.isEmpty(localAliases)) {

			return !EmptyUtil.isEmpty(remoteAliases);

		}

		if(EmptyUtil.isEmpty(remoteAliases)) {

			return !EmptyUtil.isEmpty(localAliases);

		}

		/* Otherwise perform content checks */

		if(localAliases.size() != remoteAliases.size()) {

			// Unequal sizes mean a change without checking contents; with equal sizes, a local
			// alias missing from the remote list is enough to report one.
			return true;

		}

		for(IMailboxAlias alias : localAliases) {
			if(!remoteAliases.contains(alias.getEmailAddress().toLowerCase())) {

				return true;

			}
		}

		return false;
	}

	/**
	 * <p>createRemoteUserAccount() handles the creation of the remote user 
	 * on the archive server. If the user could not be created a user create
	 * job is scheduled.
	 * 
	 * @param mailbox
	 * @param archiveServer
	 * @param session
	 * @return
	 * @throws ServiceException
	 * @throws TransferException
	 */
	private boolean createRemoteUserAccount(Mailbox mailbox, ArchiveServer archiveServer, Session session) 
	throws ServiceException, TransferException {

		boolean created = false;
		TransferService transferService = ServiceLocator.locate(TransferService.class);

		// The archive connection test runs first; an exception from the factory or the test is not
		// caught here and reaches the caller.
		if(TransferAdapterFactory.getInstance().getAdapter(archiveServer).test(archiveServer)) {

			/* Attempt to create the user */

			logger.info(new StringBuilder("Commencing user creation for mailbox [")
			.append(mailbox.getEmailAddress())
			.append("]")
			.toString());

			try {

				// An exception from createUser is only logged and leaves created false, so the
				// fallback job below is still scheduled.
				created = transferService.createUser(session, archiveServer, mailbox);

			} catch (Exception e) {

				/*
				 * Log the failure; a user create job is scheduled below.
				 */
				ErrorHandler.handleError(e, new StringBuilder("Failed to create remote (archive) user account for mailbox [")
				.append(mailbox.getEmailAddress())
				.append("]")
				.toString());
			}

		} else {

			logger.warn(new StringBuilder("User creation for archive server [")
			.append(archiveServer.getHost())
			.append("] could not proceed as the server failed the connection test.  A user create job will be scheduled.").toString());
		}

		if(!created) {

			/* Schedule a user create job if the account could not be created */

			UserService userService = ServiceLocator.locate(UserService.class);
			// Any path that does not create the account, a failed test, an exception or a false
			// result, ends with a scheduled user create job.
			userService.createUserCreateJob(session, mailbox, true);
		}

		return created;
	}
}
