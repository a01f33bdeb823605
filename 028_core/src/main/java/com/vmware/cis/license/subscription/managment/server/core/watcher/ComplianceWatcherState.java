/*
 * Holds one reset timestamp per compliance watcher type, and Jackson serializes it to and from
 * JSON through the resetTimestamps property, using the annotated constructor and the matching
 * getter. The four-argument constructor and createDefaultState build an EnumMap, while the JSON
 * constructor keeps whatever map it is given. setResetTimestamp changes that map in place.
 */
package com.vmware.cis.license.subscription.managment.server.core.watcher;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.EnumMap;
import java.util.Map;

/**
 * A set of timestamps representing the last reset/initialization state of all compliance watchers.
 */
public class ComplianceWatcherState {
   private Map<ComplianceWatcherType, Long> _resetTimestamps;

   @JsonCreator
   public ComplianceWatcherState(
         @JsonProperty("resetTimestamps") Map<ComplianceWatcherType, Long> resetTimestamps) {
      // The map is stored as given, so later changes through setResetTimestamp are visible to
      // whoever passed it in.
      _resetTimestamps = resetTimestamps;
   }

   public ComplianceWatcherState(
         Long subscriptionDeactivatedResetTimestamp,
         Long entitlementSynchronizationResetTimestamp,
         Long usageCollectionResetTimestamp,
         Long usageReportingResetTimestamp) {
      _resetTimestamps = new EnumMap<>(ComplianceWatcherType.class);
      _resetTimestamps.put(ComplianceWatcherType.SUBSCRIPTION_DEACTIVATED,
            subscriptionDeactivatedResetTimestamp);
      _resetTimestamps.put(ComplianceWatcherType.ENTITLEMENT_SYNCHRONIZATION,
            entitlementSynchronizationResetTimestamp);
      _resetTimestamps.put(ComplianceWatcherType.USAGE_COLLECTION,
            usageCollectionResetTimestamp);
      _resetTimestamps.put(ComplianceWatcherType.USAGE_REPORTING,
            usageReportingResetTimestamp);
   }

   public Map<ComplianceWatcherType, Long> getResetTimestamps() {
      return _resetTimestamps;
   }

   public void setResetTimestamp(ComplianceWatcherType complianceWatcherType,
         Long resetTimestamp) {
      _resetTimestamps.put(complianceWatcherType, resetTimestamp);
   }

   @Override
   public String toString() {
      return "ComplianceWatcherState{" +
            "_resetTimestamps=" + _resetTimestamps +
            '}';
   }

   public static ComplianceWatcherState createDefaultState() {
      Long currentTime = System.currentTimeMillis();
      // Long.MAX_VALUE for SUBSCRIPTION_DEACTIVATED makes ShouldUnsubscribeCheckStep skip that
      // type until a real reset timestamp is set. The other three types start counting from now;
      // for example, a threshold offset of 1000 ms is passed once the clock is beyond now plus
      // 1000.
      return new ComplianceWatcherState(
            Long.MAX_VALUE, currentTime, currentTime, currentTime);
   }

}
