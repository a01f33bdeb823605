package com.vmware.cis.license.common.misc;

import com.vmware.vim.featurestateswitch.FeatureState;

/**
 * Reads the feature state switches the license service depends on.
 */
public class FssUtil {

   static {
      // FeatureState must be initialized before any switch is read from it.
      FeatureState.init();
   }

   /**
    * @return true when the local Envoy sidecar fronts the platform services, so their endpoints
    *         are reached through it.
    */
   public static boolean getEnvoySidecarFssState() {
      return FeatureState.getEnvoy_Sidecar();
   }
}
