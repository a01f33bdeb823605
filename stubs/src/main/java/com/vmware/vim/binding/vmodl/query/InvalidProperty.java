// Stand-in for the vmodl property collector binding fault com.vmware.vim.binding.vmodl.query.InvalidProperty (outside code).
package com.vmware.vim.binding.vmodl.query;

import com.vmware.vim.binding.vmodl.MethodFault;

/** A property path names no property of the object's type. */
public class InvalidProperty extends MethodFault {
   private static final long serialVersionUID = 1L;
   private String name;

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }
}
