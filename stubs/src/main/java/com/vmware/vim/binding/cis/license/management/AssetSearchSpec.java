// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.management.AssetSearchSpec (outside code).
package com.vmware.vim.binding.cis.license.management;

import com.vmware.vim.binding.vmodl.DynamicData;

public interface AssetSearchSpec extends DynamicData {
   String getScopeId();

   void setScopeId(String scopeId);

   Integer getOffset();

   void setOffset(Integer offset);

   Integer getMaxResults();

   void setMaxResults(Integer maxResults);

   Boolean getExcludeSubscribed();

   void setExcludeSubscribed(Boolean excludeSubscribed);
}
