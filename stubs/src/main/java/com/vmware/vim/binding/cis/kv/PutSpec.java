// Stand-in for the key value service binding data object com.vmware.vim.binding.cis.kv.PutSpec (outside code).
package com.vmware.vim.binding.cis.kv;

/** A write of a key; a non-zero expected generation or a last writer makes it conditional, checkForCreate makes it fail on an existing key. */
public class PutSpec extends DeleteSpec {
   private static final long serialVersionUID = 1L;
   private String value;
   private boolean checkForCreate;

   public String getValue() {
      return value;
   }

   public void setValue(String value) {
      this.value = value;
   }

   public boolean getCheckForCreate() {
      return checkForCreate;
   }

   public void setCheckForCreate(boolean checkForCreate) {
      this.checkForCreate = checkForCreate;
   }
}
