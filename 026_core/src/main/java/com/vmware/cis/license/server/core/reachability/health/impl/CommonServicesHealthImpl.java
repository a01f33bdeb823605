/*
 * Keeps the latest reachability status of the Lookup Service and the directory service and turns
 * them into health reports. A checker stores one status per service through
 * updateServiceReachabilityStatus, and a health reader calls getComponentsHealth, which builds one
 * report per service from the stored statuses. Both paths take the same lock, so a report never
 * mixes a status from before an update with one from after it. Both statuses start as OK, so
 * before any check has run both services report GREEN.
 */
package com.vmware.cis.license.server.core.reachability.health.impl;

import com.vmware.cis.license.common.i18n.LocalizedMessageProvider;
import com.vmware.cis.license.embedded.server.common.health.Health;
import com.vmware.cis.license.embedded.server.common.health.impl.ComponentHealthProviderImpl;
import com.vmware.cis.license.embedded.server.common.health.impl.HealthImpl;
import com.vmware.cis.license.server.core.reachability.health.CommonServicesHealth;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CommonServicesHealthImpl extends ComponentHealthProviderImpl implements CommonServicesHealth {

   public static final Health.Component LOOKUP_REACHABILITY_CHECKER_HEALTH_COMPONENT = new HealthImpl.ComponentImpl(
                                                                                                        "Lookup Service Reachability Tracking service",
                                                                                                        "LookupReachabilityChecker");

   public static final Health.Component LDAP_REACHABILITY_CHECKER_HEALTH_COMPONENT = new HealthImpl.ComponentImpl(
                                                                                                       "Directory Service Reachability Tracking service",
                                                                                                       "LdapReachabilityChecker");

   /**
    * Guards both status fields, which are written by the checking thread and read by whoever asks
    * for component health.
    */
   private final Object _lock = new Object();

   /**
    * Starts as OK, so a report taken before the first check shows GREEN rather than an alert.
    */
   private ServiceReachabilityStatus _lookupReachabilityCheckingResult = ServiceReachabilityStatus.OK;

   private ServiceReachabilityStatus _ldapReachabilityCheckingResult = ServiceReachabilityStatus.OK;

   /**
    * Create health object
    * 
    * @param localizedMessageProvider message provider
    */
   public CommonServicesHealthImpl(LocalizedMessageProvider localizedMessageProvider) {
      super(localizedMessageProvider);
   }

   @Override
   public void updateServiceReachabilityStatus(CommonServiceType service,
                                               ServiceReachabilityStatus serviceReachabilityStatus) {
      synchronized (_lock) {
         // A null service throws NullPointerException at this switch; the default branch leaves
         // both stored statuses unchanged.
         switch (service) {
            case LOOKUP_SERVICE:
               _lookupReachabilityCheckingResult = serviceReachabilityStatus;
               break;
            case LDAP:
               _ldapReachabilityCheckingResult = serviceReachabilityStatus;
               break;
            default:
               break;
         }
      }
   }

   @Override
   public List<Health> getComponentsHealth(Locale messageLocale) {
      List<Health> healthComponents;
      // Both fields are read under the lock, so the two reports form a consistent pair; the list
      // always holds two entries, Lookup first, then directory.
      synchronized (_lock) {
         healthComponents = new ArrayList<Health>();
         healthComponents.add(buildLookupReachabilityHealth(messageLocale));
         healthComponents.add(buildLdapReachabilityHealth(messageLocale));
      }
      return healthComponents;
   }

   private Health buildLookupReachabilityHealth(Locale messageLocale) {
      HealthImpl lookupReachabilityHealth = new HealthImpl(LOOKUP_REACHABILITY_CHECKER_HEALTH_COMPONENT);
      // OK maps to GREEN with no message or level set; SERVICE_UNREACHABLE maps to YELLOW plus a
      // localized message and ALERT level.
      switch (_lookupReachabilityCheckingResult) {
         case OK:
            lookupReachabilityHealth.setStatus(Health.Status.GREEN);
            break;
         case SERVICE_UNREACHABLE:
            lookupReachabilityHealth.setStatus(Health.Status.YELLOW);
            // The id is stored with the message and is also the key used to fetch its text in the
            // caller's locale.
            String messageId = "cis.license.health.reachabilitychecker.ObtainLookupserviceClientStubFailure";
            lookupReachabilityHealth.setMessage(messageId,
                                                _localizedMessageProvider.getMessage(messageId, messageLocale));
            lookupReachabilityHealth.setLevel(Health.Level.ALERT);
            break;
         default:
            break;
      }
      return lookupReachabilityHealth;
   }

   private Health buildLdapReachabilityHealth(Locale messageLocale) {
      HealthImpl ldapReachabilityHealth = new HealthImpl(LDAP_REACHABILITY_CHECKER_HEALTH_COMPONENT);
      // Same mapping as the Lookup report, with the directory service's own message id.
      switch (_ldapReachabilityCheckingResult) {
         case OK:
            ldapReachabilityHealth.setStatus(Health.Status.GREEN);
            break;
         case SERVICE_UNREACHABLE:
            ldapReachabilityHealth.setStatus(Health.Status.YELLOW);
            String messageId = "cis.license.health.reachabilitychecker.ObtainLdapClientStubFailure";
            ldapReachabilityHealth.setMessage(messageId,
                                              _localizedMessageProvider.getMessage(messageId, messageLocale));
            ldapReachabilityHealth.setLevel(Health.Level.ALERT);
            break;
         default:
            break;
      }
      return ldapReachabilityHealth;
   }
}
