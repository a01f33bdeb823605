// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.LicenseProductCapabilityImpl (outside code).
package com.vmware.vim.binding.impl.cis.license;

import com.vmware.vim.binding.cis.license.Feature;
import com.vmware.vim.binding.cis.license.LicenseProductCapability;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

public class LicenseProductCapabilityImpl implements LicenseProductCapability {
   private String _version;
   private Feature[] _features;
   private KeyAnyValue[] _properties;

   @Override
   public String getVersion() {
      return _version;
   }

   @Override
   public void setVersion(String version) {
      _version = version;
   }

   @Override
   public Feature[] getFeatures() {
      return _features;
   }

   @Override
   public void setFeatures(Feature[] features) {
      _features = features;
   }

   @Override
   public KeyAnyValue[] getProperties() {
      return _properties;
   }

   @Override
   public void setProperties(KeyAnyValue[] properties) {
      _properties = properties;
   }
}
