// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.AssetIdentifier (outside code).
package com.vmware.vim.binding.cis.license;

import com.vmware.vim.binding.vmodl.DynamicData;

/** Identifies an asset by its instance id within a scope. */
public interface AssetIdentifier extends DynamicData {
   String getInstanceId();

   void setInstanceId(String instanceId);

   String getScopeId();

   void setScopeId(String scopeId);
}
