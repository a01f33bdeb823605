// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.ProductFamilyImpl (outside code).
package com.vmware.vim.binding.impl.cis.license;

import com.vmware.vim.binding.cis.license.ProductFamily;

public class ProductFamilyImpl implements ProductFamily {
   private final String _name;
   private final String _version;

   public ProductFamilyImpl(String name, String version) {
      _name = name;
      _version = version;
   }

   @Override
   public String getName() {
      return _name;
   }

   @Override
   public String getVersion() {
      return _version;
   }
}
