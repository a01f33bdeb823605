// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.management.AssetSearchSpecByIdentifiersImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.management;

import com.vmware.vim.binding.cis.license.AssetIdentifier;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpecByIdentifiers;

public class AssetSearchSpecByIdentifiersImpl extends AssetSearchSpecImpl implements AssetSearchSpecByIdentifiers {
   private AssetIdentifier[] _assetIdentifiers;

   @Override
   public AssetIdentifier[] getAssetIdentifiers() {
      return _assetIdentifiers;
   }

   @Override
   public void setAssetIdentifiers(AssetIdentifier[] assetIdentifiers) {
      _assetIdentifiers = assetIdentifiers;
   }
}
