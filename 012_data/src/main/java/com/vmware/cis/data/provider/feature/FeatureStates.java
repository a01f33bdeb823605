package com.vmware.cis.data.provider.feature;

/**
 * Tells which optional features of the data providers are switched on.
 */
public interface FeatureStates {

   /**
    * Features whose providers are only used when switched on.
    */
   enum FeatureState {
      VCProfiles_UI_ConfigMgmt
   }

   boolean isEnabled(FeatureState featureState);
}
