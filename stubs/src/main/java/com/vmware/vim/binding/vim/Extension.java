// Stand-in for the management server binding data object com.vmware.vim.binding.vim.Extension (outside code).
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.DynamicData;

/** A registered extension: its key and description. */
public class Extension implements DynamicData {
   private static final long serialVersionUID = 1L;
   public String key;
   public Description description;

   public String getKey() {
      return key;
   }

   public void setKey(String key) {
      this.key = key;
   }

   public Description getDescription() {
      return description;
   }

   public void setDescription(Description description) {
      this.description = description;
   }
}
