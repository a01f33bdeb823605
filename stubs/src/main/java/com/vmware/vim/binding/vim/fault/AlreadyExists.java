// Stand-in for the management server binding fault com.vmware.vim.binding.vim.fault.AlreadyExists (outside code).
package com.vmware.vim.binding.vim.fault;

import com.vmware.vim.binding.vmodl.MethodFault;

/** An object of this name exists already. */
public class AlreadyExists extends MethodFault {
   private static final long serialVersionUID = 1L;

   private String _name;

   public AlreadyExists() {
   }

   public AlreadyExists(String name) {
      _name = name;
   }

   /** The name that exists already. */
   public String getName() {
      return _name;
   }

   public void setName(String name) {
      _name = name;
   }
}
