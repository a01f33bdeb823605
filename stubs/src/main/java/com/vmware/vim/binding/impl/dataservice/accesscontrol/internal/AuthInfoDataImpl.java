// Stand-in for the inventory service binding data object class com.vmware.vim.binding.impl.dataservice.accesscontrol.internal.AuthInfoDataImpl (outside code).
package com.vmware.vim.binding.impl.dataservice.accesscontrol.internal;

import com.vmware.vim.binding.dataservice.accesscontrol.internal.AuthInfoData;

public class AuthInfoDataImpl implements AuthInfoData {
   private static final long serialVersionUID = 1L;

   private String _id;
   private String _parent;
   private String _altParent;
   private String _resolvedId;
   private boolean _isDeleted;
   private String _providerUuid;
   private String _product;
   private com.vmware.vim.binding.dataservice.accesscontrol.Principal _owner;

   public AuthInfoDataImpl() {
   }

   @Override
   public String getId() {
      return _id;
   }

   @Override
   public void setId(String id) {
      _id = id;
   }

   @Override
   public String getParent() {
      return _parent;
   }

   @Override
   public void setParent(String parent) {
      _parent = parent;
   }

   @Override
   public String getAltParent() {
      return _altParent;
   }

   @Override
   public void setAltParent(String altParent) {
      _altParent = altParent;
   }

   @Override
   public String getResolvedId() {
      return _resolvedId;
   }

   @Override
   public void setResolvedId(String resolvedId) {
      _resolvedId = resolvedId;
   }

   @Override
   public boolean getIsDeleted() {
      return _isDeleted;
   }

   @Override
   public void setIsDeleted(boolean isDeleted) {
      _isDeleted = isDeleted;
   }

   @Override
   public String getProviderUuid() {
      return _providerUuid;
   }

   @Override
   public void setProviderUuid(String providerUuid) {
      _providerUuid = providerUuid;
   }

   @Override
   public String getProduct() {
      return _product;
   }

   @Override
   public void setProduct(String product) {
      _product = product;
   }

   @Override
   public com.vmware.vim.binding.dataservice.accesscontrol.Principal getOwner() {
      return _owner;
   }

   @Override
   public void setOwner(com.vmware.vim.binding.dataservice.accesscontrol.Principal owner) {
      _owner = owner;
   }
}
