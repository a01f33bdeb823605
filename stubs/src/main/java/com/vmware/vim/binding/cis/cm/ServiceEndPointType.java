// Stand-in for the component manager binding data object com.vmware.vim.binding.cis.cm.ServiceEndPointType (outside code).
package com.vmware.vim.binding.cis.cm;

public interface ServiceEndPointType {
   String getTypeId();

   void setTypeId(String typeId);
}
