// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.management.FeatureUsageImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.management;

import com.vmware.vim.binding.cis.license.Feature;
import com.vmware.vim.binding.cis.license.management.FeatureUsage;

public class FeatureUsageImpl implements FeatureUsage {
   private Feature _feature;
   private boolean _inUse;

   public FeatureUsageImpl() {
   }

   public FeatureUsageImpl(Feature feature, boolean inUse) {
      _feature = feature;
      _inUse = inUse;
   }

   @Override
   public Feature getFeature() {
      return _feature;
   }

   @Override
   public void setFeature(Feature feature) {
      _feature = feature;
   }

   @Override
   public boolean isInUse() {
      return _inUse;
   }

   @Override
   public void setInUse(boolean inUse) {
      _inUse = inUse;
   }
}
