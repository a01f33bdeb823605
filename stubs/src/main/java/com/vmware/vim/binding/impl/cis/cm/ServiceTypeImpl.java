// Stand-in for the component manager binding data object class com.vmware.vim.binding.impl.cis.cm.ServiceTypeImpl (outside code).
package com.vmware.vim.binding.impl.cis.cm;

import com.vmware.vim.binding.cis.cm.ServiceType;

public class ServiceTypeImpl implements ServiceType {
   private static final long serialVersionUID = 1L;

   private String _productId;
   private String _typeId;

   public ServiceTypeImpl() {
   }

   public ServiceTypeImpl(String productId, String typeId) {
      _productId = productId;
      _typeId = typeId;
   }

   @Override
   public String getProductId() {
      return _productId;
   }

   @Override
   public void setProductId(String productId) {
      _productId = productId;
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
