// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.LicenseDescription (outside code).
package com.vmware.vim.binding.cis.license;

import com.vmware.vim.binding.vmodl.DynamicData;
import java.net.URI;

/** A stored license description (DLF). */
public interface LicenseDescription extends DynamicData {
   URI getId();

   void setId(URI id);

   LicenseDescriptionInfo getInfo();

   void setInfo(LicenseDescriptionInfo info);
}
