// Stand-in for the management server binding fault com.vmware.vim.binding.vim.fault.LicenseEntityAlreadyExists (outside code).
package com.vmware.vim.binding.vim.fault;

import com.vmware.vim.binding.vmodl.MethodFault;

/** The licence entity is registered already. */
public class LicenseEntityAlreadyExists extends MethodFault {
   private static final long serialVersionUID = 1L;

   private String _entityId;

   public LicenseEntityAlreadyExists() {
   }

   public LicenseEntityAlreadyExists(String entityId) {
      _entityId = entityId;
   }

   /** The id of the registered entity. */
   public String getEntityId() {
      return _entityId;
   }

   public void setEntityId(String entityId) {
      _entityId = entityId;
   }
}
