/*
 * Declares one flat usage row as a Snapshot subtype, joining license fields (id, name, cost unit
 * count), product fields (id, name), the license expiration timestamp and asset fields (id, name,
 * scope) with a vcName string and an array of VCenter id and name pairs. Unlike LicenseSnapshot,
 * it holds no nested asset array; each row names a single asset directly through its own asset
 * fields. SerialKeyLicenseUsageSnapshot extends this row with serial keys.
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
 * Provides information about the license usage of a single asset. This is a report data class.
 */
@versionClass(version1.class)
@wsdlName("CisLicenseAccountingLicenseUsageSnapshot")
@data
@propertyOrder({ "licenseId", "licenseName", "costUnitNum", "productId", "productName", "expirationTimestamp", "assetId", "assetName", "scope", "vcName", "vcGroup" })
public interface LicenseUsageSnapshot extends Snapshot {
   @versionClass(version1.class)
   public abstract String getLicenseId();
   @versionClass(version1.class)
   public abstract void setLicenseId(String licenseId);
   @versionClass(version1.class)
   public abstract String getLicenseName();
   @versionClass(version1.class)
   public abstract void setLicenseName(String licenseName);
   @versionClass(version1.class)
   public abstract int getCostUnitNum();
   @versionClass(version1.class)
   public abstract void setCostUnitNum(int costUnitNum);

   @versionClass(version1.class)
   public abstract String getProductId();
   @versionClass(version1.class)
   public abstract void setProductId(String productId);
   @versionClass(version1.class)
   public abstract String getProductName();
   @versionClass(version1.class)
   public abstract void setProductName(String productName);

   // Expiry is a long timestamp here, whereas LicenseSnapshot exposes only a boolean expired flag
   // for the same license.
   @versionClass(version1.class)
   public abstract long getExpirationTimestamp();
   @versionClass(version1.class)
   public abstract void setExpirationTimestamp(long expirationTimestamp);

   @versionClass(version1.class)
   public abstract String getAssetId();
   @versionClass(version1.class)
   public abstract void setAssetId(String id);
   // Asset name, scope, vcName and vcGroup are all marked @optional; the license, product and
   // asset id fields and the primitive values are not.
   @optional
   @versionClass(version1.class)
   public abstract String getAssetName();
   @optional
   @versionClass(version1.class)
   public abstract void setAssetName(String name);
   @optional
   @versionClass(version1.class)
   public abstract String getScope();
   @optional
   @versionClass(version1.class)
   public abstract void setScope(String scope);
   @optional
   @versionClass(version1.class)
   public abstract String getVcName();
   @optional
   @versionClass(version1.class)
   public abstract void setVcName(String vcName);
   // vcGroup is a @list of VCenter entries, each carrying its own id and name, while vcName above
   // is a single plain string.
   @optional
   @list
   @versionClass(version1.class)
   public abstract VCenter[] getVcGroup();
   @optional
   @list
   @versionClass(version1.class)
   public abstract void setVcGroup(VCenter[] vcGroup);
}
