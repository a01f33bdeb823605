// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.CostUnitImpl (outside code).
package com.vmware.vim.binding.impl.cis.license;

import com.vmware.vim.binding.cis.license.CostUnit;

public class CostUnitImpl implements CostUnit {
   private static final long serialVersionUID = 1L;

   private String _id;

   public CostUnitImpl() {
   }

   public CostUnitImpl(String id) {
      _id = id;
   }

   @Override
   public String getId() {
      return _id;
   }

   @Override
   public void setId(String id) {
      _id = id;
   }
}
