/*
 * Builds a new LDAP connection for an endpoint's URI through the shared LdapConnectionFactoryEx
 * instance. It sets protocol version 3, turns referral chasing off and sets a network timeout of
 * 30.
 */
package com.vmware.ph.ldap.impl;

import com.vmware.identity.interop.ldap.ILdapConnection;
import com.vmware.identity.interop.ldap.LdapConnectionFactoryEx;
import com.vmware.identity.interop.ldap.LdapOption;
import com.vmware.identity.interop.ldap.LdapSetting;
import com.vmware.ph.ldap.LdapEndpoint;

import java.util.Arrays;
import java.util.List;

class PhLdapConnectionFactory
{
   /**
    * Constructs and configures LDAP connection.
    *
    * @param endpoint endpoint
    * @return new connection
    */
   public ILdapConnection getLdapConnection(final LdapEndpoint endpoint) {
      final LdapConnectionFactoryEx _ldapConnectionFactory = LdapConnectionFactoryEx.getInstance();

      // The same option list is built on every call, so each connection gets identical settings;
      // editing it affects both providers.
      final List<LdapSetting> connectionOptions = Arrays.asList(
            new LdapSetting(LdapOption.LDAP_OPT_PROTOCOL_VERSION, 3), // LDAPV3
            new LdapSetting(LdapOption.LDAP_OPT_REFERRALS, Boolean.FALSE),
            new LdapSetting(LdapOption.LDAP_OPT_NETWORK_TIMEOUT, 30L));

      // The connection is returned unbound; the providers bind it themselves afterwards.
      final ILdapConnection connection = _ldapConnectionFactory.getLdapConnection(endpoint.getUri(),
            connectionOptions);
      return connection;
   }
}
