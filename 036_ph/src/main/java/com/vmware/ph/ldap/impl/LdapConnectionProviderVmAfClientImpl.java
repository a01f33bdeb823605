package com.vmware.ph.ldap.impl;

import com.vmware.af.PasswordCredential;
import com.vmware.af.VmAfClient;
import com.vmware.identity.interop.ldap.ILdapConnection;
import com.vmware.identity.interop.ldap.LdapBindMethod;
import com.vmware.ph.ldap.LdapConnectionProvider;
import com.vmware.ph.ldap.LdapEndpoint;

/**
 * Reads the local machine account credentials on every openNewConnection and binds with them using
 * a simple bind.
 */
public class LdapConnectionProviderVmAfClientImpl implements LdapConnectionProvider {

   /** Server host, scheme, and port */
   private final LdapEndpoint endpoint;

   /** Distinguished name of the machine account base */
   private final String machineAccountBaseDn;

   private final PhLdapConnectionFactory connectionFactory;

   /**
    * Constructs new instance of the connection provider to the host and port using scheme/protocol and base DN of the
    * machine account to perform {@code LdapBindMethod#LDAP_BIND_SIMPLE} authentication.
    *
    * @param scheme scheme/protocol
    * @param host host name
    * @param port port
    * @param machineAccountBaseDn machine account base DN
    */
   public LdapConnectionProviderVmAfClientImpl(final String scheme, final String host, final int port,
         final String machineAccountBaseDn) {
      // Keeps the base DN only; the user name and password come from getCredentials each time a
      // connection opens.
      this(new LdapEndpoint(scheme, host, port), machineAccountBaseDn, new PhLdapConnectionFactory());
   }

   /**
    * Constructs new instance of the connection provider to the configured host and port using base DN of the user's
    * machine account to perform {@code LdapBindMethod#LDAP_BIND_SIMPLE} authentication.
    *
    * @param endpoint connection scheme/protocol, host and port
    * @param machineAccountBaseDn machine account base DN
    * @param connectionFactory connection factory
    */
   public LdapConnectionProviderVmAfClientImpl(final LdapEndpoint endpoint,
         final String machineAccountBaseDn,
         final PhLdapConnectionFactory connectionFactory) {
      this.endpoint = endpoint;
      this.machineAccountBaseDn = machineAccountBaseDn;
      this.connectionFactory = connectionFactory;
   }

   public LdapEndpoint getEndpoint() {
      return endpoint;
   }

   public String getMachineAccountBaseDn() {
      return machineAccountBaseDn;
   }

   @Override
   public ILdapConnection openNewConnection() {
      // Credentials are fetched per call and not cached, so the next connection picks up a changed
      // machine account password.
      final PasswordCredential machineAccountCredentials = getCredentials();
      // The account name becomes a cn prefix of the base DN; name "m1" with base "ou=Domain
      // Controllers, dc=vsphere, dc=local" gives "cn=m1,ou=Domain Controllers, dc=vsphere,
      // dc=local".
      final String machineAccountUserDn = "cn=" + machineAccountCredentials.getUserName() + "," +
            machineAccountBaseDn;
      final String password = machineAccountCredentials.getPassword();

      // Opened only after the credentials are read, so a failure there leaves no connection
      // behind.
      final ILdapConnection connection = connectionFactory.getLdapConnection(endpoint);
      try {
         connection.bindConnection(machineAccountUserDn, password, LdapBindMethod.LDAP_BIND_SIMPLE);
      } catch (RuntimeException e) {
         connection.close();
         throw e;
      }

      return connection;
   }

   /** Retrieves local machine account credentials */
   private PasswordCredential getCredentials() {
      // Always asks VmAfClient on "localhost", whatever host the endpoint names.
      final VmAfClient vmAfClient = new VmAfClient("localhost");
      final PasswordCredential machineAccountCredentials = vmAfClient.getMachineAccountCredentials();
      return machineAccountCredentials;
   }
}
