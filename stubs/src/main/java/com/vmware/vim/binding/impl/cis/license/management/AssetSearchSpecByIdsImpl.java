// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.management.AssetSearchSpecByIdsImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.management;

import com.vmware.vim.binding.cis.license.management.AssetSearchSpecByIds;

import java.net.URI;

public class AssetSearchSpecByIdsImpl extends AssetSearchSpecImpl implements AssetSearchSpecByIds {
   private URI[] _assetIds;

   @Override
   public URI[] getAssetIds() {
      return _assetIds;
   }

   @Override
   public void setAssetIds(URI[] assetIds) {
      _assetIds = assetIds;
   }
}
