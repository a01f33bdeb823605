// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.AssetIdentifierImpl (outside code).
package com.vmware.vim.binding.impl.cis.license;

import com.vmware.vim.binding.cis.license.AssetIdentifier;

public class AssetIdentifierImpl implements AssetIdentifier {
   private static final long serialVersionUID = 1L;

   private String _instanceId;
   private String _scopeId;

   public AssetIdentifierImpl() {
   }

   public AssetIdentifierImpl(String instanceId, String scopeId) {
      _instanceId = instanceId;
      _scopeId = scopeId;
   }

   @Override
   public String getInstanceId() {
      return _instanceId;
   }

   @Override
   public void setInstanceId(String instanceId) {
      _instanceId = instanceId;
   }

   @Override
   public String getScopeId() {
      return _scopeId;
   }

   @Override
   public void setScopeId(String scopeId) {
      _scopeId = scopeId;
   }
}
