/*
 * Declares the report data for one asset as a Snapshot subtype, adding the asset's id, name, scope
 * and multiVc flag to the inherited capacity, usage, timestamp and cost unit. Each property named
 * in @propertyOrder has a matching getter and setter pair below. LicenseSnapshot carries arrays of
 * this type in its multiVcAssets property.
 */
package com.vmware.cis.license.embedded.server.core.reporting.data;

import com.vmware.vim.binding.cis.license.version.version1;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.optional;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Provides information about the license usage of a single asset. This is a report data class.
 */
@versionClass(version1.class)
@wsdlName("CisLicenseAccountingAssetSnapshot")
@data
@propertyOrder({ "assetId", "assetName", "assetScope", "multiVc" })
public interface AssetSnapshot extends Snapshot {
   @versionClass(version1.class)
   public abstract String getAssetId();
   @versionClass(version1.class)
   public abstract void setAssetId(String assetId);

   // The name and scope are marked @optional, while the String id and the boolean multiVc flag are
   // not.
   @optional
   @versionClass(version1.class)
   public abstract String getAssetName();
   @optional
   @versionClass(version1.class)
   public abstract void setAssetName(String assetName);

   @optional
   @versionClass(version1.class)
   public abstract String getAssetScope();
   @optional
   @versionClass(version1.class)
   public abstract void setAssetScope(String assetScope);

   @versionClass(version1.class)
   public abstract boolean isMultiVc();
   @versionClass(version1.class)
   public abstract void setMultiVc(boolean multiVc);

}
