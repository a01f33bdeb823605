// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.management.AssetSearchSpecByIdentifiers (outside code).
package com.vmware.vim.binding.cis.license.management;

import com.vmware.vim.binding.cis.license.AssetIdentifier;

public interface AssetSearchSpecByIdentifiers extends AssetSearchSpec {
   AssetIdentifier[] getAssetIdentifiers();

   void setAssetIdentifiers(AssetIdentifier[] assetIdentifiers);
}
