/*
 * Runs ADLdapAdapter against an in-memory UnboundID directory that is loaded from
 * stubs/directory.ldif once for the class and shut down after the last test. Before each test,
 * setUp builds a loopback host with no root path and administrator credentials in example.com.
 * Each test connects the adapter itself, and tearDown disconnects it. The tests cover a rejected
 * password, listing with the default filter (aliases, enabled flag, distribution lists and
 * quotas), lookup by account name, nested group members, and the mail domains that
 * ExchangeDomainAdapter reports.
 */
package com.fenmeto.everymail.journal.web.adapter.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.web.adapter.domain.ExchangeDomainAdapter;
import com.fenmeto.everymail.journal.web.adapter.ldap.activedirectory.ADLdapAdapter;
import com.fenmeto.everymail.journal.web.adapter.ldap.generic.GenericLdapAuthenticator;
import com.fenmeto.everymail.journal.web.adapter.ldap.generic.GenericLdapHost;
import com.fenmeto.everymail.journal.web.domain.LdapProtocol;
import com.fenmeto.everymail.journal.web.interfaces.ILdapUser;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The directory jobs against UnboundID's in-memory directory playing Active Directory, loaded
 * from stubs/directory.ldif.
 */
public class ActiveDirectoryTest
{
	/**
	 * Static, so one directory serves every test in the class; setUp reads its port from it.
	 */
	private static InMemoryDirectoryServer directory;
	private GenericLdapHost host;
	private GenericLdapAuthenticator auth;
	/**
	 * JUnit builds a new test instance for each test, so every test starts with a fresh adapter.
	 */
	private ADLdapAdapter adapter = new ADLdapAdapter();

	@BeforeClass
	public static void startDirectory() throws Exception
	{
		// Port 0 lets the directory choose a free port.
		directory = ldap.InMemoryDirectory.start("stubs/directory.ldif", 0);
	}

	@AfterClass
	public static void stopDirectory()
	{
		// The true argument also closes any client connections that are still open.
		directory.shutDown(true);
	}

	/** The host and credentials as LdapAuthenticationAjaxAction builds them; no root path */
	@Before
	public void setUp()
	{
		host = new GenericLdapHost();
		// The loopback IP literal avoids a host-name lookup.
		host.setHost(InetAddress.getLoopbackAddress().getHostAddress());
		host.setPort(directory.getListenPort());
		host.setRootPath(null);
		auth = new GenericLdapAuthenticator();
		auth.setDomain("example.com");
		auth.setUsername("administrator");
		auth.setPassword("Secret1");
	}

	@After
	public void tearDown() throws Exception
	{
		adapter.disconnect();
	}

	@Test
	public void testConnectionAndCredentials() throws Exception
	{
		adapter.connect(host, auth);
		// Changes the shared credentials and tries them on a second adapter, leaving the connected
		// adapter alone.
		auth.setPassword("wrong");
		try
		{
			new ADLdapAdapter().connect(host, auth);
			fail("a wrong password was accepted");
		}
		catch (ExchangeSyncException e)
		{
			assertTrue(e.getMessage(), e.getMessage().startsWith("LDAP Authentication Error"));
		}
	}

	@Test
	public void testListUsersByGlobalQuery() throws Exception
	{
		adapter.connect(host, auth);
		// the global LDAP query as hotfix h20071205 sets it
		Map<String, ILdapUser> users = new HashMap<String, ILdapUser>();
		for (ILdapUser user : adapter.list(new SimpleLdapQuery(ADLdapAdapter.DEFAULT_FILTER_ALL)))
			users.put(user.getUserID(), user);
		// Keyed by user ID: the three people and the two groups all come back under the default
		// filter.
		assertEquals(new HashSet<String>(Arrays.asList("jsmith", "mjones", "pbrown", "allstaff", "sales")), users.keySet());
		ILdapUser john = users.get("jsmith");
		// Compared as sets, because the order of the aliases is not part of the check.
		assertEquals(new HashSet<String>(Arrays.asList("jsmith@example.com", "john@example.org")), new HashSet<String>(john.getAliases()));
		assertTrue(john.isLdapEnabled());
		assertFalse(john.isDistributionList());
		assertEquals(102400, john.getMailboxQuotaKB());
		ILdapUser mary = users.get("mjones");
		assertFalse(mary.isLdapEnabled());
		// no quota of her own: the one of her mailbox store (homeMDB)
		assertEquals(51200, mary.getMailboxQuotaKB());
		assertTrue(users.get("allstaff").isDistributionList());
	}

	@Test
	public void testGetUserByAccountName() throws Exception
	{
		adapter.connect(host, auth);
		ILdapUser user = adapter.getUser("pbrown");
		assertEquals("Peter Brown", user.getFullName());
		assertEquals("peter.brown@example.net", user.getEmailAddress());
	}

	/**
	 * All Staff and Sales contain each other, so a member walk that never stops would hang; with
	 * the timeout, the test fails after 20 seconds instead.
	 */
	@Test(timeout = 20000)
	public void testListNestedMembers() throws Exception
	{
		adapter.connect(host, auth);
		// All Staff holds John and Sales; Sales holds Mary and, in turn, All Staff
		Map<String, ILdapUser> members = new HashMap<String, ILdapUser>();
		for (ILdapUser user : adapter.listMembers(new SimpleLdapQuery(), adapter.getUser("allstaff")))
			members.put(user.getUserID(), user);
		// The groups are expanded rather than returned, so only the two people remain, each once.
		assertEquals(new HashSet<String>(Arrays.asList("jsmith", "mjones")), members.keySet());
	}

	@Test
	public void testEmailDomains() throws Exception
	{
		// getDomains takes the host, credentials and a protocol naming the AD adapter class, and
		// the test makes no connect call before it.
		LdapProtocol protocol = new LdapProtocol();
		protocol.setAdapter(ADLdapAdapter.class.getName());
		assertEquals(new HashSet<String>(Arrays.asList("example.com", "example.net", "example.org")),
				new ExchangeDomainAdapter().getDomains(host, auth, protocol));
	}
}
