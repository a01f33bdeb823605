// Stand-in for the vmodl binding fault com.vmware.vim.binding.vmodl.fault.InvalidArgument (outside code).
package com.vmware.vim.binding.vmodl.fault;

import com.vmware.vim.binding.vmodl.RuntimeFault;

/** An argument of the call is not valid. */
public class InvalidArgument extends RuntimeFault {
   private static final long serialVersionUID = 1L;

   private String _invalidProperty;

   public InvalidArgument() {
   }

   public InvalidArgument(String invalidProperty) {
      _invalidProperty = invalidProperty;
   }

   public String getInvalidProperty() {
      return _invalidProperty;
   }

   public void setInvalidProperty(String invalidProperty) {
      _invalidProperty = invalidProperty;
   }
}
