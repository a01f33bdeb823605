// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.management.AssetRegisterSpecImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.management;

import com.vmware.vim.binding.cis.license.AssetIdentifier;
import com.vmware.vim.binding.cis.license.ProductFamily;
import com.vmware.vim.binding.cis.license.management.AssetRegisterSpec;
import com.vmware.vim.binding.cis.license.management.EvalSpec;
import com.vmware.vim.binding.cis.license.management.LicenseDescriptionAddSpec;

public class AssetRegisterSpecImpl implements AssetRegisterSpec {
   private String _name;
   private String _version;
   private String _instanceId;
   private String _scopeId;
   private AssetIdentifier _assetIdentifier;
   private ProductFamily _productFamily;
   private String _ownerServiceId;
   private EvalSpec _eval;
   private LicenseDescriptionAddSpec[] _licenseDescriptions;

   @Override
   public String getName() {
      return _name;
   }

   @Override
   public void setName(String name) {
      _name = name;
   }

   @Override
   public String getVersion() {
      return _version;
   }

   @Override
   public void setVersion(String version) {
      _version = version;
   }

   @Override
   public String getInstanceId() {
      return _instanceId;
   }

   @Override
   public void setInstanceId(String instanceId) {
      _instanceId = instanceId;
   }

   @Override
   public String getScopeId() {
      return _scopeId;
   }

   @Override
   public void setScopeId(String scopeId) {
      _scopeId = scopeId;
   }

   @Override
   public AssetIdentifier getAssetIdentifier() {
      return _assetIdentifier;
   }

   @Override
   public void setAssetIdentifier(AssetIdentifier assetIdentifier) {
      _assetIdentifier = assetIdentifier;
   }

   @Override
   public ProductFamily getProductFamily() {
      return _productFamily;
   }

   @Override
   public void setProductFamily(ProductFamily productFamily) {
      _productFamily = productFamily;
   }

   @Override
   public String getOwnerServiceId() {
      return _ownerServiceId;
   }

   @Override
   public void setOwnerServiceId(String ownerServiceId) {
      _ownerServiceId = ownerServiceId;
   }

   @Override
   public EvalSpec getEval() {
      return _eval;
   }

   @Override
   public void setEval(EvalSpec eval) {
      _eval = eval;
   }

   @Override
   public LicenseDescriptionAddSpec[] getLicenseDescriptions() {
      return _licenseDescriptions;
   }

   @Override
   public void setLicenseDescriptions(LicenseDescriptionAddSpec[] licenseDescriptions) {
      _licenseDescriptions = licenseDescriptions;
   }
}
