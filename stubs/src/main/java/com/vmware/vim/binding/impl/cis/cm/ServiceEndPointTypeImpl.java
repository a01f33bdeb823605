// Stand-in for the component manager binding data object class com.vmware.vim.binding.impl.cis.cm.ServiceEndPointTypeImpl (outside code).
package com.vmware.vim.binding.impl.cis.cm;

import com.vmware.vim.binding.cis.cm.ServiceEndPointType;

public class ServiceEndPointTypeImpl implements ServiceEndPointType {
   private String _typeId;

   @Override
   public String getTypeId() {
      return _typeId;
   }

   @Override
   public void setTypeId(String typeId) {
      _typeId = typeId;
   }
}
