/*
 * Builds the default compliance watcher configuration. It runs as a daily job with a fixed timeout
 * and retries, and keeps per-type thresholds where only SUBSCRIPTION_DEACTIVATED gets non-empty
 * ones. One static instance is cached together with the watcher state it was built from.
 * getInstance rebuilds it when the state changes between null and non-null, or when the set of
 * watcher types taken from the state's reset timestamps differs.
 */
package com.vmware.cis.license.subscription.managment.server.core.enforce.configuration;

import com.vmware.cis.license.subscription.managment.server.core.process.configuration.ProcessConfiguration;
import com.vmware.cis.license.subscription.managment.server.core.watcher.ComplianceWatcherState;
import com.vmware.cis.license.subscription.managment.server.core.watcher.ComplianceWatcherType;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Default configuration for the compliance watcher process.
 *
 * <p>
 * Defines how often the process is executed, the offsets for the thresholds, etc.
 */
public class DefaultComplianceWatcherProcessConfiguration
   extends ComplianceWatcherProcessConfiguration
{
   /**
    * Runs once a day (86,400,000 ms), stops after 2 minutes (120,000 ms), and retries up to 3
    * times, 3 seconds (3,000 ms) apart.
    */
   private static final ProcessConfiguration JOB_CONFIGURATION =
      ProcessConfiguration.Builder.newInstance(TimeUnit.DAYS.toMillis(1L))
         .withExecutionTimeout(TimeUnit.MINUTES.toMillis(2))
         .withRetryAttempts(3)
         .withRetryInterval(TimeUnit.SECONDS.toMillis(3))
         .build();

   /**
    * Critical at offset 0 and expired at 30 days (2,592,000,000 ms); this one list is shared by
    * every instance built here.
    */
   private static final Collection<Threshold>
      DEFAULT_SUBSCRIPTION_DEACTIVATED_THRESHOLDS =
         Arrays.asList(
            new Threshold(Threshold.Severity.CRITICAL, TimeUnit.DAYS.toMillis(0)),
            new Threshold(Threshold.Severity.EXPIRED, TimeUnit.DAYS.toMillis(30)));

   private static ComplianceWatcherProcessConfiguration
      _defaultComplianceWatcherProcessConfiguration;

   /**
    * This is the state the cached instance was last built from, and only createInstanceForState
    * writes it.
    */
   private static ComplianceWatcherState _watcherState = null;

   /**
    * Returns the instance for the case without a watcher state.
    */
   static public ComplianceWatcherProcessConfiguration getInstance() {
      return getInstance(null);
   }

   /**
    * Singleton returns an updated instance of ComplianceWatcherProcessConfiguration if needed, based on the parameter.
    * @param watcherState - the current state of the watchers
    * @return the instance matching the watcher types of the given state
    */
   static public ComplianceWatcherProcessConfiguration getInstance(
      ComplianceWatcherState watcherState)
   {
      boolean isInstanceCreated =
         _defaultComplianceWatcherProcessConfiguration != null;
      if (isInstanceCreated) {
         // Example: the cache was built for a null state, giving types {SUBSCRIPTION_DEACTIVATED}.
         // A call with a non-null state whose reset timestamps map is null yields the same type
         // set. It still rebuilds, because the state went from null to non-null.
         boolean shouldChangeInstance =
            (_watcherState == null && watcherState != null) ||
               _watcherState != null && watcherState == null;

         Set<ComplianceWatcherType> types = getWatcherTypesForState(_watcherState);
         Set<ComplianceWatcherType> givenTypes =
            getWatcherTypesForState(watcherState);
         // Set equality checks membership only, so the same types in any order count as unchanged.
         shouldChangeInstance =
            shouldChangeInstance || !Objects.equals(types, givenTypes);
         // When nothing changed, the old instance and the old _watcherState are kept, even if the
         // given state is a different object.
         if (shouldChangeInstance) {
            _defaultComplianceWatcherProcessConfiguration =
               createInstanceForState(watcherState);
         }
      } else
         _defaultComplianceWatcherProcessConfiguration =
            createInstanceForState(watcherState);
      return _defaultComplianceWatcherProcessConfiguration;
   }

   public DefaultComplianceWatcherProcessConfiguration(
      EnumMap<ComplianceWatcherType, Collection<Threshold>> thresholds)
   {
      super(JOB_CONFIGURATION, thresholds);
   }

   private static Set<ComplianceWatcherType> getWatcherTypesForState(
      ComplianceWatcherState watcherState)
   {
      // A null state or a null timestamps map falls back to SUBSCRIPTION_DEACTIVATED alone. An
      // empty map gives an empty set, and therefore a thresholds map with no entries.
      return (watcherState != null && watcherState.getResetTimestamps() != null) ?
         watcherState.getResetTimestamps().keySet() : Collections.singleton(
         ComplianceWatcherType.SUBSCRIPTION_DEACTIVATED);
   }

   private static ComplianceWatcherProcessConfiguration createInstanceForState(
      ComplianceWatcherState watcherState)
   {
      // Assigning the state here keeps it paired with the instance being returned, which the
      // comparison in getInstance relies on.
      _watcherState = watcherState;
      EnumMap<ComplianceWatcherType, Collection<Threshold>> typeToThresholds =
         new EnumMap<>(ComplianceWatcherType.class);
      // EnumMap keeps entries in enum declaration order, regardless of the set's iteration order.
      getWatcherTypesForState(_watcherState).forEach(complianceWatcherType ->
         typeToThresholds.put(complianceWatcherType,
            getDefaultThresholdsForType(complianceWatcherType)));
      return new DefaultComplianceWatcherProcessConfiguration(typeToThresholds);
   }

   /**
    * @param complianceWatcherType
    * @return default thresholds for a compliance watcher type
    */
   private static Collection<Threshold> getDefaultThresholdsForType(
      ComplianceWatcherType complianceWatcherType)
   {
      // Every other type gets an empty immutable list, so it has no thresholds to cross.
      if (complianceWatcherType ==
         ComplianceWatcherType.SUBSCRIPTION_DEACTIVATED) {
         return DEFAULT_SUBSCRIPTION_DEACTIVATED_THRESHOLDS;
      } else
         return Collections.emptyList();
   }
}
