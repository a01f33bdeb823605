/*
 * Extends LicenseSnapshot with a single added property, an array of serial key strings marked
 * @map; the @propertyOrder here names only that added property, and all license, asset and
 * snapshot fields come from the parent types.
 */
package com.vmware.cis.license.embedded.server.core.reporting.data;

import com.vmware.vim.binding.cis.license.version.version1;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.map;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

@versionClass(version1.class)
@wsdlName("CisLicenseAccountingSerialKeyLicenseSnapshot")
@data
@propertyOrder({"serialKeys"})
public interface SerialKeyLicenseSnapshot extends LicenseSnapshot {
   @map
   @versionClass(version1.class)
   public abstract String[] getSerialKeys();
   @map
   @versionClass(version1.class)
   public abstract void setSerialKeys(String[] serialKeys);
}
