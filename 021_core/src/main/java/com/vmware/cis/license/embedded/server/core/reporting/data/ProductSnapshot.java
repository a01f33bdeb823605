/*
 * Declares the top level of the per-product report as a Snapshot subtype: the product id and name
 * plus the LicenseSnapshot entries for that product, each of which may in turn list AssetSnapshot
 * entries for its multiVc assets.
 */
package com.vmware.cis.license.embedded.server.core.reporting.data;

import com.vmware.vim.binding.cis.license.version.version1;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.list;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Provides the utilization summary for one single product and its licenses.
 * This is a report data class.
 */
@versionClass(version1.class)
@wsdlName("CisLicenseAccountingProductSnapshot")
@data
@propertyOrder({ "productId", "productName", "licenses" })
public interface ProductSnapshot extends Snapshot {
   @versionClass(version1.class)
   public abstract String getProductId();
   @versionClass(version1.class)
   public abstract void setProductId(String id);

   @versionClass(version1.class)
   public abstract String getProductName();
   @versionClass(version1.class)
   public abstract void setProductName(String productName);

   // The licenses array is a @list without @optional, unlike the asset array inside
   // LicenseSnapshot.
   @list
   @versionClass(version1.class)
   public abstract LicenseSnapshot[] getLicenses();
   @list
   @versionClass(version1.class)
   public abstract void setLicenses(LicenseSnapshot[] licenses);

}
