/*
 * Carries a mail server setup submission: connection and web-access options, otb and journal
 * credential sets, domain selections, a screen number and an indexed list of LDAP server beans.
 * getLdapServer lets Struts fill indexed properties such as ldapServer[2].host by growing the list
 * with blank beans on demand. That growth is bounded by the request's parameter count, which reset
 * records first. reset also clears one flag on every existing bean, so an omitted value reads
 * false. The list helpers share the form's monitor.
 */
package com.fenmeto.everymail.journal.web.form;

import com.fenmeto.everymail.journal.web.bean.LdapServerFormBean;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreFlavor;

import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

public class ExchangeSetupForm extends BaseForm {
	private static final long serialVersionUID = -1936476126096014303L;

	private String mailServerTypeId;
	private String mailServerLabel;
	private String mailServerHost;
	private String mailServerProtocol;
	private String mailServerId;
	private String mailServerOwaPath;
	private String mailServerOwaUri;
	private int mailServerOwaPort;
	private String otbUsername;
	private String otbPassword;
	private String otbDomain;
	private String otbAuthenticatorId;
	private boolean mailServerEnabled;
	private boolean mailServerOwaSSL;
	private boolean mailServerOwaFormBasedAuth;
	private boolean mailServerArchiveNDR;
	private boolean mailServerArchiveInternalOnly;
	private boolean mailServerDeleteArchivedJournal;
	private boolean mailServerEnvelopeJournaling;
	private boolean mailServerJournalActive;
	private boolean journalLinkAuthenticator;
	/**
	 * Null until a bean is first added or requested; the helpers below create a LinkedList lazily.
	 */
	private List<LdapServerFormBean> ldapServers;

	private String journalUsername;
	private String journalPassword;
	private String journalDomain;
	private String journalMailbox;
	private String journalAuthenticatorId;

	private String[] selectedDomains;
	private String[] allDomains;
	/**
	 * Starts at 0 and is stored as posted, with no range check.
	 */
	private int screen = 0;

	/**
	 * Kept as a String so the posted text is stored unchanged; isNewForm parses it, and it starts
	 * as "true".
	 */
	private String newForm = "true";
	/**
	 * As transient fields, both flavor and ldapServerParamCount read null or 0 after the form is
	 * deserialized.
	 */
	private transient IMailStoreFlavor flavor;
	/**
	 * Number of request parameters seen by the last reset; getLdapServer uses it as the ceiling
	 * for auto-growth.
	 */
	private transient int ldapServerParamCount;

	public List<LdapServerFormBean> getLdapServers() {
		return ldapServers;
	}

	public void setLdapServers(List<LdapServerFormBean> ldapServers) {
		this.ldapServers = ldapServers;
	}

	/**
	 * Creates the list on first use, so adding works on a fresh form.
	 */
	public synchronized void addLdapServer(LdapServerFormBean ldapServer) {
		if (ldapServers == null)
			ldapServers = new LinkedList<LdapServerFormBean>();
		ldapServers.add(ldapServer);
	}

	/**
	 * Swaps in a new list rather than emptying the old one, so a list already obtained through
	 * getLdapServers keeps its beans; a null list stays null.
	 */
	public synchronized void clearLdapServers() {
		if (ldapServers != null)
			ldapServers = new LinkedList<LdapServerFormBean>();
	}

	/**
	 * Returns the bean at index, first padding the list so that index exists. This matches the
	 * indexed getter Struts uses when populating entries such as ldapServer[2].host.
	 */
	public synchronized LdapServerFormBean getLdapServer(int index) {
		if (ldapServers == null)
			ldapServers = new LinkedList<LdapServerFormBean>();

		// Throws only when index is more than one past the end and also at or above the parameter
		// count. With 2 beans and 10 parameters, index 4 is allowed; with 3 parameters, index 4
		// throws. Index equal to the size is always allowed, while a negative index passes this
		// check and fails at get.
		if (index > ldapServers.size() && index >= ldapServerParamCount)
			throw new IndexOutOfBoundsException("Index: " + index);

		// In the allowed case above, this adds blank beans at 2, 3 and 4 before the bean at 4 is
		// returned.
		while (index >= ldapServers.size())
			ldapServers.add(new LdapServerFormBean());

		return ldapServers.get(index);
	}

	public String getJournalAuthenticatorId() {
		return journalAuthenticatorId;
	}

	public void setJournalAuthenticatorId(String journalAuthenticatorId) {
		this.journalAuthenticatorId = journalAuthenticatorId;
	}

	public String getJournalDomain() {
		return journalDomain;
	}

	public void setJournalDomain(String journalDomain) {
		this.journalDomain = journalDomain;
	}

	public String getJournalMailbox() {
		return journalMailbox;
	}

	public void setJournalMailbox(String journalMailbox) {
		this.journalMailbox = journalMailbox;
	}

	public String getJournalPassword() {
		return journalPassword;
	}

	public void setJournalPassword(String journalPassword) {
		this.journalPassword = journalPassword;
	}

	public String getJournalUsername() {
		return journalUsername;
	}

	public void setJournalUsername(String journalUsername) {
		this.journalUsername = journalUsername;
	}

	public String getMailServerHost() {
		return mailServerHost;
	}

	public void setMailServerHost(String mailServerHost) {
		this.mailServerHost = mailServerHost;
	}

	public String getMailServerId() {
		return mailServerId;
	}

	public void setMailServerId(String mailServerId) {
		this.mailServerId = mailServerId;
	}

	public String getMailServerLabel() {
		return mailServerLabel;
	}

	public void setMailServerLabel(String mailServerLabel) {
		this.mailServerLabel = mailServerLabel;
	}

	public String getMailServerOwaPath() {
		return mailServerOwaPath;
	}

	public void setMailServerOwaPath(String mailServerOwaPath) {
		this.mailServerOwaPath = mailServerOwaPath;
	}

	public int getMailServerOwaPort() {
		return mailServerOwaPort;
	}

	public void setMailServerOwaPort(int mailServerOwaPort) {
		this.mailServerOwaPort = mailServerOwaPort;
	}

	public String getMailServerOwaUri() {
		return mailServerOwaUri;
	}

	public void setMailServerOwaUri(String mailServerOwaUri) {
		this.mailServerOwaUri = mailServerOwaUri;
	}

	public String getMailServerProtocol() {
		return mailServerProtocol;
	}

	public void setMailServerProtocol(String mailServerProtocol) {
		this.mailServerProtocol = mailServerProtocol;
	}

	public String getMailServerTypeId() {
		return mailServerTypeId;
	}

	public void setMailServerTypeId(String mailServerTypeId) {
		this.mailServerTypeId = mailServerTypeId;
	}

	public boolean isNewForm() {
		// Null reads as false; otherwise Boolean.parseBoolean makes only "true", in any letter
		// case, true.
		return newForm == null ? false : Boolean.parseBoolean(newForm);
	}

	public void setNewForm(String newForm) {
		this.newForm = newForm;
	}

	public String getNewForm() {
		return newForm;
	}

	public String getOtbAuthenticatorId() {
		return otbAuthenticatorId;
	}

	public void setOtbAuthenticatorId(String otbAuthenticatorId) {
		this.otbAuthenticatorId = otbAuthenticatorId;
	}

	public String getOtbDomain() {
		return otbDomain;
	}

	public void setOtbDomain(String otbDomain) {
		this.otbDomain = otbDomain;
	}

	public String getOtbPassword() {
		return otbPassword;
	}

	public void setOtbPassword(String otbPassword) {
		this.otbPassword = otbPassword;
	}

	public String getOtbUsername() {
		return otbUsername;
	}

	public void setOtbUsername(String otbUsername) {
		this.otbUsername = otbUsername;
	}

	public String[] getAllDomains() {
		return allDomains;
	}

	public void setAllDomains(String[] allDomains) {
		this.allDomains = allDomains;
	}

	public String[] getSelectedDomains() {
		return selectedDomains;
	}

	public void setSelectedDomains(String[] selectedDomains) {
		this.selectedDomains = selectedDomains;
	}

	public int getScreen() {
		return screen;
	}

	public void setScreen(int screen) {
		this.screen = screen;
	}

	public boolean isJournalLinkAuthenticator() {
		return journalLinkAuthenticator;
	}

	public void setJournalLinkAuthenticator(boolean journalLinkAuthenticator) {
		this.journalLinkAuthenticator = journalLinkAuthenticator;
	}

	public boolean isMailServerArchiveInternalOnly() {
		return mailServerArchiveInternalOnly;
	}

	public void setMailServerArchiveInternalOnly(
			boolean mailServerArchiveInternalOnly) {
		this.mailServerArchiveInternalOnly = mailServerArchiveInternalOnly;
	}

	public boolean isMailServerArchiveNDR() {
		return mailServerArchiveNDR;
	}

	public void setMailServerArchiveNDR(boolean mailServerArchiveNDR) {
		this.mailServerArchiveNDR = mailServerArchiveNDR;
	}

	public boolean isMailServerDeleteArchivedJournal() {
		return mailServerDeleteArchivedJournal;
	}

	public void setMailServerDeleteArchivedJournal(
			boolean mailServerDeleteArchivedJournal) {
		this.mailServerDeleteArchivedJournal = mailServerDeleteArchivedJournal;
	}

	public boolean isMailServerEnabled() {
		return mailServerEnabled;
	}

	public void setMailServerEnabled(boolean mailServerEnabled) {
		this.mailServerEnabled = mailServerEnabled;
	}

	public boolean isMailServerEnvelopeJournaling() {
		return mailServerEnvelopeJournaling;
	}

	public void setMailServerEnvelopeJournaling(
			boolean mailServerEnvelopeJournaling) {
		this.mailServerEnvelopeJournaling = mailServerEnvelopeJournaling;
	}

	public boolean isMailServerJournalActive() {
		return mailServerJournalActive;
	}

	public void setMailServerJournalActive(boolean mailServerJournalActive) {
		this.mailServerJournalActive = mailServerJournalActive;
	}

	public boolean isMailServerOwaFormBasedAuth() {
		return mailServerOwaFormBasedAuth;
	}

	public void setMailServerOwaFormBasedAuth(boolean mailServerOwaFormBasedAuth) {
		this.mailServerOwaFormBasedAuth = mailServerOwaFormBasedAuth;
	}

	public boolean isMailServerOwaSSL() {
		return mailServerOwaSSL;
	}

	public void setMailServerOwaSSL(boolean mailServerOwaSSL) {
		this.mailServerOwaSSL = mailServerOwaSSL;
	}

	public IMailStoreFlavor getFlavor() {
		return this.flavor;
	}

	public void setFlavor(IMailStoreFlavor flavor) {
		this.flavor = flavor;
	}

	/**
	 * Reset to defaults
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		super.reset(mapping, request);
		// Recorded before Struts populates the form, so getLdapServer bounds growth by this
		// request. With no request the bound is 0, so only indexes up to the current list size can
		// be reached.
		ldapServerParamCount = request == null ? 0 : request.getParameterMap().size();
		List<LdapServerFormBean> ldaps = getLdapServers();
		if (isEmpty(ldaps)) {
			return;
		}

		for (LdapServerFormBean bean : ldaps) {
			// Existing beans start each population with this flag false, so only a posted value
			// sets it true; beans added later by getLdapServer start freshly constructed.
			bean.setUseDirectoryAuthenticatorDomain(false);
		}
	}
}
