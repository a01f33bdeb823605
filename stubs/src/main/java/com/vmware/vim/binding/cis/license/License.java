// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.License (outside code).
package com.vmware.vim.binding.cis.license;

import com.vmware.vim.binding.vmodl.DynamicData;
import java.net.URI;

public interface License extends DynamicData {
   URI getId();

   void setId(URI id);

   LicenseInfo getInfo();

   void setInfo(LicenseInfo info);
}
