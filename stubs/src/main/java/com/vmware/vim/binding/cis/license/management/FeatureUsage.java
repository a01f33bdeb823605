// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.management.FeatureUsage (outside code).
package com.vmware.vim.binding.cis.license.management;

import com.vmware.vim.binding.cis.license.Feature;

/** A feature and whether an asset uses it. */
public interface FeatureUsage extends com.vmware.vim.binding.vmodl.DynamicData {
   Feature getFeature();

   void setFeature(Feature feature);

   boolean isInUse();

   void setInUse(boolean inUse);
}
