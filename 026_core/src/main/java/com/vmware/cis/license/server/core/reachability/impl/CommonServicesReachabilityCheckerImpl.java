/*
 * Probes whether the Lookup Service and the directory service can be reached by borrowing a client
 * stub from each provider and giving it straight back, and records the outcome in the shared
 * CommonServicesHealth. checkServicesReachability runs the Lookup probe, then the directory probe.
 * Providers are injected through setters after construction; a provider left null skips that
 * service's probe, so its status keeps whatever was last recorded. A borrow that throws
 * ClientStubProviderException marks the service SERVICE_UNREACHABLE, and a successful borrow marks
 * it OK.
 */
package com.vmware.cis.license.server.core.reachability.impl;

import com.vmware.cis.license.server.common.ldap.LdapClientStub;
import com.vmware.cis.license.server.common.lookup.LookupClient;
import com.vmware.cis.license.server.common.provider.ClientStubProvider;
import com.vmware.cis.license.server.common.provider.ClientStubProviderException;
import com.vmware.cis.license.server.core.reachability.CommonServicesReachabilityChecker;
import com.vmware.cis.license.server.core.reachability.health.CommonServicesHealth;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CommonServicesReachabilityCheckerImpl implements CommonServicesReachabilityChecker {

   /** Logger */
   private static Log _log = LogFactory.getLog(CommonServicesReachabilityCheckerImpl.class.getName());

   /** common services reachability health */
   private final CommonServicesHealth _health;

   /** Lookup service client stub provider */
   private ClientStubProvider<LookupClient, Void> _lookupClientStubProvider;

   /** Ldap service Client stub provider */
   private ClientStubProvider<LdapClientStub, Void> _ldapClientStubProvider;

   public CommonServicesReachabilityCheckerImpl(CommonServicesHealth health) {
      _health = health;
   }

   public void setLookupClientStubProvider(ClientStubProvider<LookupClient, Void> lookupClientStubProvider) {
      _lookupClientStubProvider = lookupClientStubProvider;
   }

   public void setLdapClientStubProvider(ClientStubProvider<LdapClientStub, Void> ldapClientStubProvider) {
      _ldapClientStubProvider = ldapClientStubProvider;
   }
   
   /**
    * The timestamp is not used; true is returned even when both providers are null or both
    * services were unreachable.
    */
   public boolean checkServicesReachability(Date timestamp) {
      checkLookupReachability();
      checkLdapReachability();
      
      return true;
   }

   private void checkLookupReachability() {
      if (_lookupClientStubProvider == null) {
         return;
      }
      // Starts null so the finally block returns a stub only when the borrow succeeded.
      LookupClient lookupClient = null;
      try {
         // The borrow alone is the probe; the stub makes no calls before it is returned.
         lookupClient = _lookupClientStubProvider.borrowStub(ClientStubProvider.NO_CONTEXT);
         _health.updateServiceReachabilityStatus(CommonServicesHealth.CommonServiceType.LOOKUP_SERVICE,
                                                 CommonServicesHealth.ServiceReachabilityStatus.OK);
      } catch (ClientStubProviderException e) {
         // Only ClientStubProviderException counts as unreachable; any other exception from
         // borrowStub leaves this method and skips the directory probe.
         _health.updateServiceReachabilityStatus(CommonServicesHealth.CommonServiceType.LOOKUP_SERVICE,
                                                 CommonServicesHealth.ServiceReachabilityStatus.SERVICE_UNREACHABLE);
      } finally {
         if (lookupClient != null) {
            try {
               // A failure to give the stub back is logged at warn level and swallowed, so the OK
               // status already recorded stays.
               _lookupClientStubProvider.returnStub(ClientStubProvider.NO_CONTEXT, lookupClient);
            } catch (ClientStubProviderException e) {
               if (_log.isWarnEnabled()) {
                  _log.warn("Failed to return Lookup Service client", e);
               }
            }
         }
      }
   }

   private void checkLdapReachability() {
      if (_ldapClientStubProvider == null) {
         return;
      }
      LdapClientStub ldapClientStub = null;
      try {
         // Same probe as for the Lookup Service, recorded under LDAP.
         ldapClientStub = _ldapClientStubProvider.borrowStub(ClientStubProvider.NO_CONTEXT);
         _health.updateServiceReachabilityStatus(CommonServicesHealth.CommonServiceType.LDAP,
                                                 CommonServicesHealth.ServiceReachabilityStatus.OK);
      } catch (ClientStubProviderException e) {
         _health.updateServiceReachabilityStatus(CommonServicesHealth.CommonServiceType.LDAP,
                                                 CommonServicesHealth.ServiceReachabilityStatus.SERVICE_UNREACHABLE);
      } finally {
         if (ldapClientStub != null) {
            try {
               _ldapClientStubProvider.returnStub(ClientStubProvider.NO_CONTEXT, ldapClientStub);
            } catch (ClientStubProviderException e) {
               if (_log.isWarnEnabled()) {
                  _log.warn("Failed to return Ldap client", e);
               }
            }
         }
      }
   }
}
