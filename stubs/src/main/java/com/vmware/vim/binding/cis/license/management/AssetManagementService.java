// Stand-in for the licence API binding managed object com.vmware.vim.binding.cis.license.management.AssetManagementService (outside code).
package com.vmware.vim.binding.cis.license.management;

import com.vmware.vim.binding.cis.license.Asset;
import com.vmware.vim.binding.cis.license.AssetIdentifier;
import com.vmware.vim.binding.cis.license.LicenseUtilization;
import com.vmware.vim.binding.cis.license.version.version1;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;
import com.vmware.vim.vmomi.core.Future;

import java.net.URI;

/** The licence service's asset management: register, search, update and unregister assets. */
@versionClass(version1.class)
@managed
@wsdlName("CisLicenseManagementAssetManagementService")
public interface AssetManagementService extends ManagedObject {
   URI registerAsset(AssetRegisterSpec assetRegisterSpec);

   void registerAsset(AssetRegisterSpec assetRegisterSpec, Future<URI> result);

   Asset searchAsset(URI assetId);

   void searchAsset(URI assetId, Future<Asset> result);

   Asset searchAssetByIdentifier(AssetIdentifier assetIdentifier);

   void searchAssetByIdentifier(AssetIdentifier assetIdentifier, Future<Asset> result);

   Asset[] searchAssets(AssetSearchSpec assetSearchSpec);

   void searchAssets(AssetSearchSpec assetSearchSpec, Future<Asset[]> result);

   LicenseUtilization queryAssetLicenseUtilization(URI assetId);

   void queryAssetLicenseUtilization(URI assetId, Future<LicenseUtilization> result);

   void updateAsset(URI assetId, AssetUpdateSpec assetUpdateSpec);

   void updateAsset(URI assetId, AssetUpdateSpec assetUpdateSpec, Future<Void> result);

   void updateAssetLicense(URI assetId, AssetUpdateLicenseSpec assetUpdateLicenseSpec);

   void updateAssetLicense(URI assetId, AssetUpdateLicenseSpec assetUpdateLicenseSpec, Future<Void> result);

   void unregisterAsset(URI assetId);

   void unregisterAsset(URI assetId, Future<Void> result);
}
