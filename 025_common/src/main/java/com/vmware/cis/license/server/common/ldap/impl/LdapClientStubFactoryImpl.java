/*
 * Opens LDAP connections to an endpoint and binds them either with a DN and password or with SASL
 * SRP, wrapping each bound connection in an LdapClientStubImpl. Both bind methods share
 * createLdapConnection, which fixes the protocol version, referral handling and network timeout.
 * On an LdapException during connect or bind, the half-open connection is closed, any error from
 * that close is swallowed, and the original failure is rethrown as LdapUnableToConnectException,
 * so callers only ever receive stubs whose bind succeeded.
 */
package com.vmware.cis.license.server.common.ldap.impl;

import com.vmware.cis.license.server.common.ldap.LdapClientStub;
import com.vmware.cis.license.server.common.ldap.LdapClientStubFactory;
import com.vmware.cis.license.server.common.ldap.LdapEndpoint;
import com.vmware.cis.license.server.common.ldap.LdapUnableToConnectException;
import com.vmware.identity.interop.ldap.ILdapConnection;
import com.vmware.identity.interop.ldap.ILdapConnectionExWithGetConnectionString;
import com.vmware.identity.interop.ldap.LdapBindMethod;
import com.vmware.identity.interop.ldap.LdapConnectionFactory;
import com.vmware.identity.interop.ldap.LdapException;
import com.vmware.identity.interop.ldap.LdapOption;
import com.vmware.identity.interop.ldap.LdapSetting;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

public class LdapClientStubFactoryImpl implements LdapClientStubFactory {

   /**
    * Network timeout passed in the connection options, in seconds.
    */
   private final static long DEFAULT_LDAP_NETWORK_TIMEOUT_SEC = 30;
   private final static int LDAP_VERSION = 3;

   private final LdapConnectionFactory _ldapConnectionFactory =
         LdapConnectionFactory.getInstance();

   @Override
   public LdapClientStub bindSimple(LdapEndpoint endpoint, String userDn,
         String password) throws LdapUnableToConnectException {

      // Stays null if creating the connection throws, which is why the cleanup checks for null
      // before closing.
      ILdapConnection connection = null;

      try {
         connection = createLdapConnection(endpoint.getUri());
         connection.bindConnection(userDn, password,
               LdapBindMethod.LDAP_BIND_SIMPLE);
         LdapClientStub clientStub = new LdapClientStubImpl(connection);
         return clientStub;
      }
      catch (LdapException e) {
         if (connection != null) {
            try {
               connection.close();
            }
            catch (LdapException ex) {
               // do nothing
            }
         }
         // The cause travels inside the wrapped exception; a failure while closing is dropped so
         // it cannot replace that cause.
         throw new LdapUnableToConnectException(e);
      }
   }

   @Override
   public LdapClientStub bindSaslSrp(LdapEndpoint endpoint, String userName,
         String password) throws LdapUnableToConnectException {

      ILdapConnection connection = null;
      try {
         connection = createLdapConnection(endpoint.getUri());

         // Only this extended connection type offers an SRP bind; any other connection is closed
         // and rejected.
         if (connection instanceof ILdapConnectionExWithGetConnectionString) {
            ((ILdapConnectionExWithGetConnectionString) connection)
                  .bindSaslSrpConnection(userName, password);
         }
         else {
            try {
               connection.close();
            }
            catch (LdapException ex) {
               // do nothing
            }
            throw new LdapUnableToConnectException(
                  "Connection not suitable for SRP bind");
         }

         LdapClientStub clientStub = new LdapClientStubImpl(connection);
         return clientStub;
      }
      catch (LdapException e) {
         if (connection != null) {
            try {
               connection.close();
            }
            catch (LdapException ex) {
               // do nothing
            }
         }
         throw new LdapUnableToConnectException(e);
      }
   }

   private ILdapConnection createLdapConnection(URI uri) {

      List<LdapSetting> connectionOptions =
            Arrays.asList(
                  new LdapSetting(LdapOption.LDAP_OPT_PROTOCOL_VERSION,
                        LDAP_VERSION),
                  new LdapSetting(LdapOption.LDAP_OPT_REFERRALS, Boolean.FALSE),
                  new LdapSetting(LdapOption.LDAP_OPT_NETWORK_TIMEOUT,
                        DEFAULT_LDAP_NETWORK_TIMEOUT_SEC));

      // Passed to the connection factory as true for every connection this class opens.
      boolean useOpenLdap = true;

      ILdapConnection connection =
            _ldapConnectionFactory.getLdapConnection(uri, connectionOptions,
                  useOpenLdap);

      return connection;
   }
}
