// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.management.AssetRegisterSpec (outside code).
package com.vmware.vim.binding.cis.license.management;

import com.vmware.vim.binding.cis.license.AssetIdentifier;
import com.vmware.vim.binding.cis.license.ProductFamily;
import com.vmware.vim.binding.vmodl.DynamicData;

public interface AssetRegisterSpec extends DynamicData {
   String getName();

   void setName(String name);

   String getVersion();

   void setVersion(String version);

   String getInstanceId();

   void setInstanceId(String instanceId);

   String getScopeId();

   void setScopeId(String scopeId);

   AssetIdentifier getAssetIdentifier();

   void setAssetIdentifier(AssetIdentifier assetIdentifier);

   ProductFamily getProductFamily();

   void setProductFamily(ProductFamily productFamily);

   String getOwnerServiceId();

   void setOwnerServiceId(String ownerServiceId);

   EvalSpec getEval();

   void setEval(EvalSpec eval);

   LicenseDescriptionAddSpec[] getLicenseDescriptions();

   void setLicenseDescriptions(LicenseDescriptionAddSpec[] licenseDescriptions);
}
