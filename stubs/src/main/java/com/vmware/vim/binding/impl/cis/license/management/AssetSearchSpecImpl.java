// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.management.AssetSearchSpecImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.management;

import com.vmware.vim.binding.cis.license.management.AssetSearchSpec;

public class AssetSearchSpecImpl implements AssetSearchSpec {
   private String _scopeId;
   private Integer _offset;
   private Integer _maxResults;
   private Boolean _excludeSubscribed;

   @Override
   public String getScopeId() {
      return _scopeId;
   }

   @Override
   public void setScopeId(String scopeId) {
      _scopeId = scopeId;
   }

   @Override
   public Integer getOffset() {
      return _offset;
   }

   @Override
   public void setOffset(Integer offset) {
      _offset = offset;
   }

   @Override
   public Integer getMaxResults() {
      return _maxResults;
   }

   @Override
   public void setMaxResults(Integer maxResults) {
      _maxResults = maxResults;
   }

   @Override
   public Boolean getExcludeSubscribed() {
      return _excludeSubscribed;
   }

   @Override
   public void setExcludeSubscribed(Boolean excludeSubscribed) {
      _excludeSubscribed = excludeSubscribed;
   }
}
