/*
 * Carries one usage run's state from step to step: the collected usage text, which is null until
 * the collect step sets it, and a stored flag, which is false until StoreUsageStep succeeds. The
 * manifest is read through from the configuration given at construction.
 */
package com.vmware.cis.license.subscription.managment.server.core.usage;

import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.UsageProcessConfiguration;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessContext;

class UsageProcessContext extends ProcessContext<UsageProcessConfiguration> {
   private String _collectedNowUsage;
   private boolean _isUsageStored = false;

   UsageProcessContext(UsageProcessConfiguration processConfiguration) {
      super(processConfiguration);
   }

   String getCollectedNowUsage() {
      return _collectedNowUsage;
   }

   void setCollectedNowUsage(String usageData) {
      _collectedNowUsage = usageData;
   }

   public boolean isUsageStored() {
      return _isUsageStored;
   }

   public void setUsageStored(boolean usageStored) {
      _isUsageStored = usageStored;
   }

   String getManifest() {
      return getProcessConfiguration().getManifest();
   }
}
