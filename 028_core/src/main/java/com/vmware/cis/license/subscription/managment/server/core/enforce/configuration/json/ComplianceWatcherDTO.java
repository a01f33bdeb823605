/*
 * Holds the compliance-watcher section of the subscription JSON: one job schedule plus four
 * optional threshold lists, each of which becomes a sorted threshold set for one watcher type.
 * JsonValidation checks that each present list has unique severities and offsets in matching
 * order, and JsonSubscriptionConfiguration converts the job values from seconds to milliseconds.
 */
package com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.json;

import java.util.Collection;

public class ComplianceWatcherDTO {

   private JobDTO job;
   /**
    * A null or empty list means no thresholds are registered for that watcher type, and the type
    * gets no entry in the threshold map.
    */
   private Collection<ThresholdDTO> subscriptionDeactivatedThresholds;
   private Collection<ThresholdDTO> entitlementSynchronizationThresholds;
   private Collection<ThresholdDTO> usageCollectionThresholds;
   private Collection<ThresholdDTO> usageReportingThresholds;

   public JobDTO getJob() {
      return job;
   }

   public Collection<ThresholdDTO> getSubscriptionDeactivatedThresholds() {
      return subscriptionDeactivatedThresholds;
   }

   public Collection<ThresholdDTO> getEntitlementSynchronizationThresholds() {
      return entitlementSynchronizationThresholds;
   }

   public Collection<ThresholdDTO> getUsageCollectionThresholds() {
      return usageCollectionThresholds;
   }

   public Collection<ThresholdDTO> getUsageReportingThresholds() {
      return usageReportingThresholds;
   }

   @Override
   public String toString() {
      return "ComplianceWatcherDTO{" + "job=" + job + ", subscriptionDeactivatedThresholds="
            + subscriptionDeactivatedThresholds + ", entitlementSynchronizationThresholds="
            + entitlementSynchronizationThresholds + ", usageCollectionThresholds=" + usageCollectionThresholds
            + ", usageReportingThresholds=" + usageReportingThresholds + '}';
   }
}
