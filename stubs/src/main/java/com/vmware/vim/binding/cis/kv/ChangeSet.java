// Stand-in for the key value service binding data object com.vmware.vim.binding.cis.kv.ChangeSet (outside code).
package com.vmware.vim.binding.cis.kv;

import com.vmware.vim.binding.vmodl.DynamicData;

/** Changes of keys. */
public class ChangeSet implements DynamicData {
   private static final long serialVersionUID = 1L;
   private Change[] changes;

   public Change[] getChanges() {
      return changes;
   }

   public void setChanges(Change[] changes) {
      this.changes = changes;
   }
}
