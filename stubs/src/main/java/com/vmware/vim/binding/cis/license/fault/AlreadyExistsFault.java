// Stand-in for the licence API binding fault com.vmware.vim.binding.cis.license.fault.AlreadyExistsFault (outside code).
package com.vmware.vim.binding.cis.license.fault;

import com.vmware.vim.binding.vmodl.MethodFault;

/** Entities with these ids already exist. */
public class AlreadyExistsFault extends MethodFault {
   private static final long serialVersionUID = 1L;

   private String[] _existingIds;

   public AlreadyExistsFault() {
   }

   public AlreadyExistsFault(String[] existingIds) {
      _existingIds = existingIds;
   }

   public String[] getExistingIds() {
      return _existingIds;
   }

   public void setExistingIds(String[] existingIds) {
      _existingIds = existingIds;
   }
}
