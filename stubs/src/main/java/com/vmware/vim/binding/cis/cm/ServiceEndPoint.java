// Stand-in for the component manager binding data object com.vmware.vim.binding.cis.cm.ServiceEndPoint (outside code).
package com.vmware.vim.binding.cis.cm;

public interface ServiceEndPoint {
   ServiceEndPointType getEndPointType();

   void setEndPointType(ServiceEndPointType endPointType);
}
