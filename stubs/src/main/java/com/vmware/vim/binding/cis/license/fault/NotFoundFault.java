// Stand-in for the licence API binding fault com.vmware.vim.binding.cis.license.fault.NotFoundFault (outside code).
package com.vmware.vim.binding.cis.license.fault;

import com.vmware.vim.binding.vmodl.MethodFault;

/** No entity with these ids exists. */
public class NotFoundFault extends MethodFault {
   private static final long serialVersionUID = 1L;

   private String[] _ids;

   public NotFoundFault() {
   }

   public NotFoundFault(String[] ids) {
      _ids = ids;
   }

   public String[] getIds() {
      return _ids;
   }

   public void setIds(String[] ids) {
      _ids = ids;
   }
}
