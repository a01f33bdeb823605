/*
 * Combines a process's job settings with a map from compliance watcher type to its thresholds. The
 * constructor copies the four job settings out of a given ProcessConfiguration. Equality and hash
 * add the thresholds map to whatever the parent compares.
 */
package com.vmware.cis.license.subscription.managment.server.core.enforce.configuration;

import com.vmware.cis.license.subscription.managment.server.core.process.configuration.ProcessConfiguration;
import com.vmware.cis.license.subscription.managment.server.core.watcher.ComplianceWatcherType;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

public class ComplianceWatcherProcessConfiguration
   extends ProcessConfiguration
{
   private final Map<ComplianceWatcherType, Collection<Threshold>>
      _thresholds;

   public ComplianceWatcherProcessConfiguration(
     ProcessConfiguration jobConfiguration,
     EnumMap<ComplianceWatcherType, Collection<Threshold>> thresholds)
   {
      // Only the four values are copied; the passed configuration object itself is not kept.
      super(
         jobConfiguration.getExecutionInterval(),
         jobConfiguration.getExecutionTimeout(),
         jobConfiguration.getRetryInterval(),
         jobConfiguration.getRetryAttempts());
      // The map is stored by reference, so later changes by the caller show through getThresholds,
      // equals and hashCode.
      _thresholds = thresholds;
   }

   public Map<ComplianceWatcherType, Collection<Threshold>> getThresholds() {
      return _thresholds;
   }

   public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      if (!super.equals(o)) return false;

      ComplianceWatcherProcessConfiguration that =
         (ComplianceWatcherProcessConfiguration) o;

      // A null map equals only another null map; otherwise the maps' own equals compares keys and
      // threshold collections.
      return _thresholds != null ?
         _thresholds.equals(that._thresholds) :
         that._thresholds == null;
   }

   public int hashCode() {
      int result = super.hashCode();
      // Uses the same fields as equals, with a null map counted as 0, so equal objects get equal
      // hashes.
      result = 31 * result + (_thresholds != null ? _thresholds.hashCode() : 0);
      return result;
   }

   public String toString() {
      return "ComplianceWatcherProcessConfiguration{" +
         "thresholds=" + _thresholds +
         '}';
   }
}
