// Stand-in for the component manager binding data object class com.vmware.vim.binding.impl.cis.cm.ServiceEndPointImpl (outside code).
package com.vmware.vim.binding.impl.cis.cm;

import com.vmware.vim.binding.cis.cm.ServiceEndPoint;
import com.vmware.vim.binding.cis.cm.ServiceEndPointType;

public class ServiceEndPointImpl implements ServiceEndPoint {
   private ServiceEndPointType _endPointType;

   @Override
   public ServiceEndPointType getEndPointType() {
      return _endPointType;
   }

   @Override
   public void setEndPointType(ServiceEndPointType endPointType) {
      _endPointType = endPointType;
   }
}
