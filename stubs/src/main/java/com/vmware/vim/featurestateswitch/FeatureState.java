// Stand-in for the platform feature-switch library class com.vmware.vim.featurestateswitch.FeatureState (outside code).
package com.vmware.vim.featurestateswitch;

import java.util.Properties;

/**
 * Feature switches, read by {@link #init()} from the system properties named
 * "featurestate.&lt;switch name&gt;" (e.g. -Dfeaturestate.VCF_License_Server_Support=true).
 * A switch that is not set, or read before init, is off.
 */
public final class FeatureState {
   public static final String PROPERTY_PREFIX = "featurestate.";

   private static volatile Properties _switches = new Properties();

   private FeatureState() {
   }

   public static void init() {
      Properties switches = new Properties();
      for (String name : System.getProperties().stringPropertyNames()) {
         if (name.startsWith(PROPERTY_PREFIX)) {
            switches.setProperty(name.substring(PROPERTY_PREFIX.length()), System.getProperty(name));
         }
      }
      _switches = switches;
   }

   public static boolean getVCF_License_Server_Support() {
      return isEnabled("VCF_License_Server_Support");
   }

   public static boolean getEnvoy_Sidecar() {
      return isEnabled("Envoy_Sidecar");
   }

   public static boolean getCM_Disabled() {
      return isEnabled("CM_Disabled");
   }

   public static boolean getHybridVC_SyncaaS() {
      return isEnabled("HybridVC_SyncaaS");
   }

   private static boolean isEnabled(String switchName) {
      return Boolean.parseBoolean(_switches.getProperty(switchName));
   }
}
