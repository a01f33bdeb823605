/*
 * Extends the job settings with a manifest string and a map of additional data for the usage
 * process. The constructor copies the four job settings out of a given ProcessConfiguration.
 * Equality adds the map and manifest to the parent's comparison, and the hash mixes the parent
 * hash with both.
 */
package com.vmware.cis.license.subscription.managment.server.core.enforce.configuration;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.subscription.managment.server.core.process.configuration.ProcessConfiguration;

import java.util.Arrays;
import java.util.Map;

public class UsageProcessConfiguration
   extends ProcessConfiguration
{
   private final Map<String, Object> _additionalData;
   private final String _manifest;

   public UsageProcessConfiguration(
      Map<String, Object> additionalData,
      String manifest,
      ProcessConfiguration jobConfiguration)
   {
      // Only the four values are taken; the passed configuration object is not kept.
      super(
         jobConfiguration.getExecutionInterval(),
         jobConfiguration.getExecutionTimeout(),
         jobConfiguration.getRetryInterval(),
         jobConfiguration.getRetryAttempts());
      // The map is stored by reference, so later caller changes show through the getter, equals
      // and hashCode.
      _additionalData = additionalData;
      _manifest = manifest;
   }

   public String getManifest() {
      return _manifest;
   }

   public Map<String, Object> getAdditionalData() {
      return _additionalData;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      if (!super.equals(o)) return false;

      UsageProcessConfiguration that = (UsageProcessConfiguration) o;

      return Util.isEqualOrNull(_additionalData, that._additionalData) &&
         Util.isEqualOrNull(_manifest, that._manifest);
   }

   @Override
   public int hashCode() {
      // Arrays.hashCode counts null elements as 0, so a null map or manifest is allowed here.
      return Arrays.hashCode(
         new Object[] {super.hashCode(), _additionalData, _manifest});
   }

   @Override
   public String toString() {
      return "UsageProcessConfiguration{" +
         "additionalData=" + _additionalData +
         ", manifest='" + _manifest + '\'' +
         '}';
   }
}
