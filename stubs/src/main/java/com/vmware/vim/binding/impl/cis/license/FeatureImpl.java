// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.FeatureImpl (outside code).
package com.vmware.vim.binding.impl.cis.license;

import com.vmware.vim.binding.cis.license.Feature;

public class FeatureImpl implements Feature {
   private final String _id;

   public FeatureImpl(String id) {
      _id = id;
   }

   @Override
   public String getId() {
      return _id;
   }
}
