// Stand-in for the key value service binding data object com.vmware.vim.binding.cis.kv.ConflictResolution (outside code).
package com.vmware.vim.binding.cis.kv;

/** The value that settles the conflict of a key. */
public class ConflictResolution extends DeleteSpec {
   private static final long serialVersionUID = 1L;
   private String correctedValue;

   public String getCorrectedValue() {
      return correctedValue;
   }

   public void setCorrectedValue(String correctedValue) {
      this.correctedValue = correctedValue;
   }
}
