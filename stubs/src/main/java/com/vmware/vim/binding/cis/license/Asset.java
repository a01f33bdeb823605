// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.Asset (outside code).
package com.vmware.vim.binding.cis.license;

import com.vmware.vim.binding.vmodl.DynamicData;
import java.net.URI;

public interface Asset extends DynamicData {
   URI getId();

   void setId(URI id);

   AssetInfo getInfo();

   void setInfo(AssetInfo info);
}
