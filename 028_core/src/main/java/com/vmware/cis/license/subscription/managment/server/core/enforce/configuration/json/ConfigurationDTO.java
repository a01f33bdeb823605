/*
 * Holds the configuration section: optional usage collection and compliance watcher settings, plus
 * the cost unit names shared by every product.
 */
package com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.json;

import java.util.Collection;

public class ConfigurationDTO {

   private UsageCollectionDTO usageCollection;
   /**
    * Required and non-empty only when usageCollection is present; each name becomes a cost unit of
    * value 0 on every product.
    */
   private Collection<String> costUnits;
   private ComplianceWatcherDTO complianceWatcher;

   public UsageCollectionDTO getUsageCollection() {
      return usageCollection;
   }

   public Collection<String> getCostUnits() {
      return costUnits;
   }

   public ComplianceWatcherDTO getComplianceWatcher() {
      return complianceWatcher;
   }

   @Override
   public String toString() {
      return "ConfigurationDTO{" + "usageCollection=" + usageCollection + ", costUnits=" + costUnits
            + ", complianceWatcher=" + complianceWatcher + '}';
   }
}
