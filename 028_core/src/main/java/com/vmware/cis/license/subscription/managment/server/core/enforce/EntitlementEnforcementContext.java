/*
 * Carries state across the steps of one entitlement enforcement run. The raw configuration string
 * and the notify flag are fixed at construction, while the other slots start null and are filled
 * by steps as the run proceeds. ReplaceConfigurationStep stores the previous configuration before
 * writing the new string, UpdateSubscriptionStep stores product family names that
 * CleanUpSerialKeyAssociationsStep later reads, and NotifyListenersStep reads both configurations.
 * EntitlementEnforcementProcess builds a fresh context per run, passing true for the flag on the
 * async path and false on the synchronous one.
 */
package com.vmware.cis.license.subscription.managment.server.core.enforce;

import com.vmware.cis.license.subscription.managment.server.core.common.SubscriptionProcessContext;
import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.SubscriptionConfiguration;
import com.vmware.cis.license.subscription.managment.server.core.process.configuration.ProcessConfiguration;

import java.util.Collection;

/**
 * Context holding the data that is needed throughout the whole
 * {@link EntitlementEnforcementProcess} from the initial raw string
 * configuration to the data saved by the steps of the process.
 */
class EntitlementEnforcementContext extends SubscriptionProcessContext {

   /**
    * Written to the configuration repository unchanged by ReplaceConfigurationStep.
    */
   private final String _newSubscriptionConfigurationString;
   private final boolean _shouldNotifyListeners;

   /**
    * While this is null, UpdateSubscriptionStep returns without touching any license.
    */
   private SubscriptionConfiguration _newSubscriptionConfiguration;

   private SubscriptionConfiguration _oldSubscriptionConfiguration;

   /**
    * Stays null unless UpdateSubscriptionStep decides the new subscription must be applied, and is
    * passed as is to the serial key clean-up.
    */
   private Collection<String> _newSubscriptionProductFamilyNames;

   EntitlementEnforcementContext(ProcessConfiguration processConfiguration,
         String newSubscriptionConfigurationString, boolean shouldNotifyListeners) {
      super(processConfiguration);

      _newSubscriptionConfigurationString = newSubscriptionConfigurationString;
      _shouldNotifyListeners = shouldNotifyListeners;
   }

   String getNewSubscriptionConfigurationString() {
      return _newSubscriptionConfigurationString;
   }

   public boolean shouldNotifyListeners() {
      return _shouldNotifyListeners;
   }

   SubscriptionConfiguration getNewSubscriptionConfiguration() {
      return _newSubscriptionConfiguration;
   }

   void setNewSubscriptionConfiguration(SubscriptionConfiguration newSubscriptionConfiguration) {
      _newSubscriptionConfiguration = newSubscriptionConfiguration;
   }

   SubscriptionConfiguration getOldSubscriptionConfiguration() {
      return _oldSubscriptionConfiguration;
   }

   void setOldSubscriptionConfiguration(SubscriptionConfiguration oldSubscriptionConfiguration) {
      _oldSubscriptionConfiguration = oldSubscriptionConfiguration;
   }

   Collection<String> getNewSubscriptionProductFamilyNames() {
      return _newSubscriptionProductFamilyNames;
   }

   void setNewSubscriptionProductFamilyNames(
         Collection<String> newSubscriptionProductFamilyNames) {
      _newSubscriptionProductFamilyNames = newSubscriptionProductFamilyNames;
   }
}
