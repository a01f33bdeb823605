/*
 * Checks that the license server feature switch reads true when its featurestate system property
 * is set.
 */
package com.vmware.cis.license.common.featurestate;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FeatureStateSwitchWrapperTest {

   @Test
   void readsTheLicenseServerSwitchWhenLoaded() {
      System.setProperty("featurestate.VCF_License_Server_Support", "true");
      try {
         assertTrue(FeatureStateSwitchWrapper.VCF_LICENSE_SERVER_SUPPORT);
      } finally {
         // Cleared even on failure so later tests in the same JVM do not see the property.
         System.clearProperty("featurestate.VCF_License_Server_Support");
      }
   }
}
