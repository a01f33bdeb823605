// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.management.SerialKeyLicenseDescriptionAddSpecImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.management;

import com.vmware.vim.binding.cis.license.management.SerialKeyLicenseDescriptionAddSpec;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

public class SerialKeyLicenseDescriptionAddSpecImpl implements SerialKeyLicenseDescriptionAddSpec {
   private String _name;
   private String _content;
   private KeyAnyValue[] _properties;

   @Override
   public String getName() {
      return _name;
   }

   @Override
   public void setName(String name) {
      _name = name;
   }

   @Override
   public String getContent() {
      return _content;
   }

   @Override
   public void setContent(String content) {
      _content = content;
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
