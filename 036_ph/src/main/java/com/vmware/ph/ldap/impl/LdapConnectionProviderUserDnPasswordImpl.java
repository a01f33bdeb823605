package com.vmware.ph.ldap.impl;

import com.vmware.identity.interop.ldap.ILdapConnection;
import com.vmware.identity.interop.ldap.LdapBindMethod;
import com.vmware.ph.ldap.LdapConnectionProvider;
import com.vmware.ph.ldap.LdapEndpoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Binds every new connection with one fixed user DN and password, using a simple bind.
 */
public class LdapConnectionProviderUserDnPasswordImpl implements LdapConnectionProvider {

   private static final Logger log = LoggerFactory.getLogger(LdapConnectionProviderUserDnPasswordImpl.class);

   /** Server host, scheme, and port */
   private final LdapEndpoint endpoint;

   /** Distinguished name of the user used to establish the connection */
   private final String userName;

   /** Password of the user used to establish the connection */
   private final String password;

   /**
    * The public constructor always creates a new PhLdapConnectionFactory; only the package-private
    * one accepts another.
    */
   private final PhLdapConnectionFactory connectionFactory;

   /**
    * Constructs new instance of the connection provider to the host and port using scheme/protocol and credentials of
    * the user to perform {@code LdapBindMethod#LDAP_BIND_SIMPLE} authentication.
    *
    * @param scheme scheme/protocol
    * @param host host name
    * @param port port
    * @param userName user name
    * @param password password
    */
   public LdapConnectionProviderUserDnPasswordImpl(final String scheme, final String host, final int port,
         final String userName, final String password) {
      this(new LdapEndpoint(scheme, host, port), userName, password, new PhLdapConnectionFactory());
   }

   /**
    * Constructs new instance of the connection provider to be established to the configured host and port using
    * credentials of the user to perform {@code LdapBindMethod#LDAP_BIND_SIMPLE} authentication.
    *
    * @param endpoint connection scheme/protocol, host and port
    * @param machineAccountUserDn user name
    * @param password password
    * @param connectionFactory connection factory
    */
   LdapConnectionProviderUserDnPasswordImpl(final LdapEndpoint endpoint,
         final String machineAccountUserDn, final String password,
         final PhLdapConnectionFactory connectionFactory) {
      this.endpoint = endpoint;
      userName = machineAccountUserDn;
      this.password = password;
      this.connectionFactory = connectionFactory;
   }

   public LdapEndpoint getEndpoint() {
      return endpoint;
   }

   public String getUserName() {
      return userName;
   }

   public String getPassword() {
      return password;
   }

   @Override
   public ILdapConnection openNewConnection() {
      // Logs only the endpoint, never the user name or password.
      log.debug("Opening LDAP connection to {}", endpoint);

      final ILdapConnection connection = connectionFactory.getLdapConnection(endpoint);
      // The bind happens before return, so callers get an authenticated connection and own closing
      // it.
      boolean bound = false;
      try {
         connection.bindConnection(userName, password, LdapBindMethod.LDAP_BIND_SIMPLE);
         bound = true;
      } finally {
         if (!bound) {
            connection.close();
         }
      }

      return connection;
   }
}
