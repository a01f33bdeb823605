/*
 * Builds LDAP bind credentials from the machine account held in the AFD store. Both getters create
 * a fresh client through the factory and read the credentials again on every call, so nothing is
 * cached and a changed password is picked up on the next bind. getDnCredentials yields a
 * distinguished name for simple binds, while getUpnCredentials yields a user@domain name for SASL
 * SRP binds.
 */
package com.vmware.cis.license.server.common.ldap.impl;

import com.vmware.af.PasswordCredential;
import com.vmware.af.VmAfClient;
import com.vmware.cis.license.common.misc.Credentials;
import com.vmware.cis.license.server.common.afd.AfdClientFactory;
import com.vmware.cis.license.server.common.ldap.LdapAuthInfoProvider;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * LDAP authentication info provider that retrieves the credentials from AFD
 * store.
 */
public class AfdLdapAuthInfoProviderImpl implements LdapAuthInfoProvider {

   private static final Log _log = LogFactory
         .getLog(LdapAuthInfoProviderImpl.class);

   private final AfdClientFactory _afdClientFactory;
   private final String _machineAccountBaseDn;

   public AfdLdapAuthInfoProviderImpl(AfdClientFactory afdClientFactory,
         String machineAccountBaseDn) {

      _afdClientFactory = afdClientFactory;
      _machineAccountBaseDn = machineAccountBaseDn;
   }

   @Override
   public Credentials getDnCredentials() {

      if (_log.isDebugEnabled()) {
         _log.debug("About to retrieve machine account credentials");
      }

      VmAfClient vmAfClient = _afdClientFactory.createAfdClient();
      PasswordCredential machineAccountCredentials =
            vmAfClient.getMachineAccountCredentials();

      // The account name becomes the cn of an entry under the configured base, e.g. user m1 and
      // base ou=Computers,dc=lab give cn=m1,ou=Computers,dc=lab.
      String machineAccountUserDn =
            "cn=" + machineAccountCredentials.getUserName() + ","
                  + _machineAccountBaseDn;
      return new Credentials(machineAccountUserDn,
            machineAccountCredentials.getPassword());
   }

   @Override
   public Credentials getUpnCredentials() {

      if (_log.isDebugEnabled()) {
         _log.debug("About to retrieve machine account credentials");
      }

      VmAfClient vmAfClient = _afdClientFactory.createAfdClient();
      PasswordCredential machineAccountCredentials =
            vmAfClient.getMachineAccountCredentials();

      String domainName = vmAfClient.getDomainName();

      String username =
            String.format("%s@%s", machineAccountCredentials.getUserName(),
                  domainName);
      return new Credentials(username, machineAccountCredentials.getPassword());
   }
}
