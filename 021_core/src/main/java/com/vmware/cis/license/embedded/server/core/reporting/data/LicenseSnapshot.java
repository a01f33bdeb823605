/*
 * Declares the report data for one license as a Snapshot subtype: its id, name, product id, cost
 * unit count and expiry flag, plus an optional array of AssetSnapshot entries for its multiVc
 * assets. ProductSnapshot groups these per product, and SerialKeyLicenseSnapshot extends this type
 * with serial keys.
 */
package com.vmware.cis.license.embedded.server.core.reporting.data;

import com.vmware.vim.binding.cis.license.version.version1;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.list;
import com.vmware.vim.binding.vmodl.optional;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Provides information about the license usage of a single license. This is a report
 * data class.
 */
@versionClass(version1.class)
@wsdlName("CisLicenseAccountingLicenseSnapshot")
@data
@propertyOrder({ "licenseId", "licenseName", "productId", "costUnitNum", "expired", "multiVcAssets" })
public interface LicenseSnapshot extends Snapshot {
   @versionClass(version1.class)
   public abstract String getLicenseId();
   @versionClass(version1.class)
   public abstract void setLicenseId(String licenseId);

   @versionClass(version1.class)
   public abstract String getLicenseName();
   @versionClass(version1.class)
   public abstract void setLicenseName(String licenseName);

   @versionClass(version1.class)
   public abstract String getProductId();
   @versionClass(version1.class)
   public abstract void setProductId(String productId);

   // costUnitNum is an int count that sits alongside the String costUnit inherited from Snapshot;
   // the two are set separately and nothing in this type keeps them consistent.
   @versionClass(version1.class)
   public abstract int getCostUnitNum();
   @versionClass(version1.class)
   public abstract void setCostUnitNum(int costUnitNum);

   @versionClass(version1.class)
   public abstract boolean isExpired();
   @versionClass(version1.class)
   public abstract void setExpired(boolean expired);

   // The asset array is marked @optional as well as @list, so it may be absent rather than empty;
   // no other property of this type is optional.
   @optional
   @list
   @versionClass(version1.class)
   public abstract AssetSnapshot[] getMultiVcAssets();
   @optional
   @list
   @versionClass(version1.class)
   public abstract void setMultiVcAssets(AssetSnapshot[] assets);

}
