package com.vmware.cis.license.server.core.reachability.health;

import com.vmware.cis.license.embedded.server.common.health.ComponentHealthProvider;

public interface CommonServicesHealth extends ComponentHealthProvider {

   public static enum ServiceReachabilityStatus {
      /** Service reachable */
      OK,
      /** Service unreachable */
      SERVICE_UNREACHABLE
   }

   /**
    * Each type holds one status, and a new update replaces it. A type with no matching field in
    * the implementation is silently ignored.
    */
   public static enum CommonServiceType {
      /** Lookup service */
      LOOKUP_SERVICE,
      /** Ldap */
      LDAP,
   }

   /**
    * Update service reachability status
    * 
    * @param service service
    * @param serviceReachabilityStatus new service reachability status
    */
   void updateServiceReachabilityStatus(CommonServiceType service,
                                        ServiceReachabilityStatus serviceReachabilityStatus);
}
