// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.management.AssetSearchSpecByIds (outside code).
package com.vmware.vim.binding.cis.license.management;

import java.net.URI;

public interface AssetSearchSpecByIds extends AssetSearchSpec {
   URI[] getAssetIds();

   void setAssetIds(URI[] assetIds);
}
