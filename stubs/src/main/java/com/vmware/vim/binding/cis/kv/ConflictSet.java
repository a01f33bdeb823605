// Stand-in for the key value service binding data object com.vmware.vim.binding.cis.kv.ConflictSet (outside code).
package com.vmware.vim.binding.cis.kv;

import com.vmware.vim.binding.vmodl.DynamicData;

/** The open conflicts of a subscription. */
public class ConflictSet implements DynamicData {
   private static final long serialVersionUID = 1L;
   private Conflict[] conflicts;

   public Conflict[] getConflicts() {
      return conflicts;
   }

   public void setConflicts(Conflict[] conflicts) {
      this.conflicts = conflicts;
   }
}
