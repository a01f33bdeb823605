/*
 * Reports the outcome of the latest history accounting attempt as one health entry. An accounter
 * calls updateHistoryKeeperResultStatus after each attempt, and getComponentsHealth later turns
 * the stored result into a status, a warning level and a localized message. Both methods guard the
 * single result field with the same private lock, so a report always reflects one complete update.
 */
package com.vmware.cis.license.embedded.server.core.history.accounting.health.impl;

import com.vmware.cis.license.common.i18n.LocalizedMessageProvider;
import com.vmware.cis.license.embedded.server.common.health.Health;
import com.vmware.cis.license.embedded.server.common.health.impl.ComponentHealthProviderImpl;
import com.vmware.cis.license.embedded.server.common.health.impl.HealthImpl;
import com.vmware.cis.license.embedded.server.core.history.accounting.health.LicenseHistoryAccountingHealth;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implementation of LicenseHistoryAccountingHealth interface
 * @see LicenseHistoryAccountingHealth
 */
public class LicenseHistoryAccountingHealthImpl extends ComponentHealthProviderImpl implements LicenseHistoryAccountingHealth {

   public LicenseHistoryAccountingHealthImpl(LocalizedMessageProvider localizedMessageProvider) {
      super(localizedMessageProvider);
   }
   
   /**
    * Component descriptor shared by every health entry this class builds, so each report names the
    * same component.
    */
   public static final Health.Component HISTORY_KEEPER_HEALTH_COMPONENT = new HealthImpl.ComponentImpl(
         "License History Service", "LicenseHistory");
   
   private final Object _lock = new Object();
   
   /**
    * Starts as OK, so the component reports GREEN before any accounting attempt has run.
    */
   private HistoryKeepingResult _historyKeepingResult = HistoryKeepingResult.OK;
   
   @Override
   public void updateHistoryKeeperResultStatus(HistoryKeepingResult result) {
      synchronized (_lock) {
         _historyKeepingResult = result;
      }
   }
   
   @Override
   public List<Health> getComponentsHealth(Locale messageLocale) {
   
      List<Health> healthComponents;
      
      // Building the entry inside the lock keeps the result read by buildHistoryHealth from
      // changing while the entry is assembled.
      synchronized (_lock) {
         healthComponents = new ArrayList<Health>();
         healthComponents.add(buildHistoryHealth(messageLocale));
      }
      
      return healthComponents;
   }

   /**
    * Called only while _lock is held, because it reads the shared result field without locking.
    */
   private Health buildHistoryHealth(Locale messageLocale) {
      
      HealthImpl historyHealth = new HealthImpl(HISTORY_KEEPER_HEALTH_COMPONENT);
      
      // OK yields GREEN with no message; each failure case yields YELLOW with WARNING level and a
      // message looked up in the requested locale through the inherited message provider.
      switch(_historyKeepingResult) {
      case OK:
         historyHealth.setStatus(Health.Status.GREEN);
         break;
      case OBTAIN_LICENSE_HISTORY_FAILURE:
         historyHealth.setStatus(Health.Status.YELLOW);
         // messageId is declared here and reassigned in the later cases, because all cases of a
         // switch share one block scope.
         String messageId = "cis.license.health.history.ObtainLicenseHistoryFailure";
         historyHealth.setMessage(messageId, _localizedMessageProvider.getMessage(
                                                                                  messageId, messageLocale));
         historyHealth.setLevel(Health.Level.WARNING);
         break;
      case STORE_LICENSE_HISTORY_FAILURE:
         historyHealth.setStatus(Health.Status.YELLOW);
         messageId = "cis.license.health.history.StoreLicenseHistoryFailure";
         historyHealth.setMessage(messageId, _localizedMessageProvider.getMessage(
                                  messageId, messageLocale));
         historyHealth.setLevel(Health.Level.WARNING);
         break;
      case HISTORY_DATA_TAMPERED:
         historyHealth.setStatus(Health.Status.YELLOW);
         messageId = "cis.license.health.history.HistoryDataTampered";
         historyHealth.setMessage(messageId, _localizedMessageProvider.getMessage(
                                  messageId, messageLocale));
         historyHealth.setLevel(Health.Level.WARNING);
         break;
      }
      
      return historyHealth;
   }
}
