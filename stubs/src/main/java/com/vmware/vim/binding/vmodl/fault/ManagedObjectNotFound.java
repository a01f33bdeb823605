// Stand-in for the vmodl binding fault com.vmware.vim.binding.vmodl.fault.ManagedObjectNotFound (outside code).
package com.vmware.vim.binding.vmodl.fault;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.RuntimeFault;

/** The call names a managed object the server does not hold. */
public class ManagedObjectNotFound extends RuntimeFault {
   private static final long serialVersionUID = 1L;

   private ManagedObjectReference _obj;

   public ManagedObjectNotFound() {
   }

   public ManagedObjectNotFound(ManagedObjectReference obj) {
      _obj = obj;
   }

   public ManagedObjectReference getObj() {
      return _obj;
   }

   public void setObj(ManagedObjectReference obj) {
      _obj = obj;
   }
}
