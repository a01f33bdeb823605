// Stand-in for the management server data-provider binding data object com.vmware.vim.binding.vim.dp.ResourceModelInfo (outside code).
package com.vmware.vim.binding.vim.dp;

import com.vmware.vim.binding.vmodl.DynamicData;

/** A resource model and its property names. */
public class ResourceModelInfo implements DynamicData {
   private static final long serialVersionUID = 1L;
   public String name;
   public String[] properties;

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String[] getProperties() {
      return properties;
   }

   public void setProperties(String[] properties) {
      this.properties = properties;
   }
}
