/*
 * Run aid, not part of the product: starts UnboundID's in-memory directory server to play Active
 * Directory for the LDAP adapters. It listens on a loopback port and is loaded from the LDIF file
 * given on the command line; the DN of the file's first entry is the base DN. Schema checking is
 * off, so the AD attributes (sAMAccountName, proxyAddresses, mDBStorageQuota ...) are accepted,
 * and a simple bind as user@domain, which AD allows, binds as the entry whose userPrincipalName
 * it is.
 *
 * <pre>
 * java -cp "target/classes:target/lib/*" ldap.InMemoryDirectory stubs/directory.ldif 10389
 * </pre>
 */
package ldap;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.SimpleBindRequest;
import com.unboundid.ldif.LDIFReader;

import java.net.InetAddress;

public class InMemoryDirectory
{
	public static void main(String[] args) throws Exception
	{
		if (args.length < 1)
		{
			System.err.println("usage: ldap.InMemoryDirectory <file.ldif> [port, default 10389]");
			System.exit(2);
		}
		InMemoryDirectoryServer server = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 10389);
		System.out.println("Directory " + server.getBaseDNs() + " listening on 127.0.0.1:" + server.getListenPort());
	}

	/**
	 * Starts the directory from the LDIF file on the given loopback port (0 picks a free one).
	 */
	public static InMemoryDirectoryServer start(String ldifFile, int port) throws Exception
	{
		LDIFReader reader = new LDIFReader(ldifFile);
		String baseDN = reader.readEntry().getDN();
		reader.close();

		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(baseDN);
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
				InetAddress.getLoopbackAddress(), port, null));
		final InMemoryDirectoryServer[] server = new InMemoryDirectoryServer[1];
		config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor()
		{
			@Override
			public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request)
					throws LDAPException
			{
				SimpleBindRequest bind = request.getRequest();
				String name = bind.getBindDN();
				if (name.indexOf('@') > 0 && !DN.isValidDN(name))
				{
					SearchResultEntry entry = server[0].searchForEntry(server[0].getBaseDNs().get(0).toString(),
							SearchScope.SUB, Filter.createEqualityFilter("userPrincipalName", name));
					if (entry != null)
						request.setRequest(new SimpleBindRequest(entry.getDN(), bind.getPassword().getValue(),
								bind.getControls()));
				}
			}
		});
		server[0] = new InMemoryDirectoryServer(config);
		server[0].importFromLDIF(true, ldifFile);
		server[0].startListening();
		return server[0];
	}
}
