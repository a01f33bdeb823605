// Stand-in for the component manager binding data object class com.vmware.vim.binding.impl.cis.cm.ServiceEndPointTypeImpl (outside code).
package com.vmware.vim.binding.impl.cis.cm;

import com.vmware.vim.binding.cis.cm.ServiceEndPointType;

public class ServiceEndPointTypeImpl implements ServiceEndPointType {
   private static final long serialVersionUID = 1L;

   private String _endPointProtocol;
   private String _typeId;

   public ServiceEndPointTypeImpl() {
   }

   public ServiceEndPointTypeImpl(String endPointProtocol, String typeId) {
      _endPointProtocol = endPointProtocol;
      _typeId = typeId;
   }

   @Override
   public String getEndPointProtocol() {
      return _endPointProtocol;
   }

   @Override
   public void setEndPointProtocol(String endPointProtocol) {
      _endPointProtocol = endPointProtocol;
   }

   @Override
   public String getTypeId() {
      return _typeId;
   }

   @Override
   public void setTypeId(String typeId) {
      _typeId = typeId;
   }
}
