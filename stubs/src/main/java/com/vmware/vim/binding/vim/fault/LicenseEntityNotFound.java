// Stand-in for the management server binding fault com.vmware.vim.binding.vim.fault.LicenseEntityNotFound (outside code).
package com.vmware.vim.binding.vim.fault;

import com.vmware.vim.binding.vmodl.MethodFault;

/** No licence entity of this id is registered. */
public class LicenseEntityNotFound extends MethodFault {
   private static final long serialVersionUID = 1L;

   private String _entityId;

   public LicenseEntityNotFound() {
   }

   public LicenseEntityNotFound(String entityId) {
      _entityId = entityId;
   }

   /** The id asked for. */
   public String getEntityId() {
      return _entityId;
   }

   public void setEntityId(String entityId) {
      _entityId = entityId;
   }
}
