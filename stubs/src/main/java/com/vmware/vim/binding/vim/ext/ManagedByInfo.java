// Stand-in for the management server binding data object com.vmware.vim.binding.vim.ext.ManagedByInfo (outside code).
package com.vmware.vim.binding.vim.ext;

import com.vmware.vim.binding.vmodl.DynamicData;

/** The extension that manages an entity, and the entity's type within it. */
public class ManagedByInfo implements DynamicData {
   private static final long serialVersionUID = 1L;
   public String extensionKey;
   public String type;

   public String getExtensionKey() {
      return extensionKey;
   }

   public void setExtensionKey(String extensionKey) {
      this.extensionKey = extensionKey;
   }

   public String getType() {
      return type;
   }

   public void setType(String type) {
      this.type = type;
   }
}
