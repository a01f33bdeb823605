/*
 * Turns single-asset operations into calls on the SystemManager, which does the actual work.
 * Lookups wrap one asset id, or one instance/scope pair, in a search spec and take the first
 * match. License updates and unregistration wrap a single item in a one-element array for the
 * batch methods. The only state is the SystemManager given at construction.
 */
package com.vmware.cis.license.embedded.server.core.management.impl;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.management.AssetManager;
import com.vmware.cis.license.embedded.server.core.management.SystemManager;
import com.vmware.cis.license.embedded.server.core.management.exception.ManagementException;
import com.vmware.vim.binding.cis.license.Asset;
import com.vmware.vim.binding.cis.license.AssetIdentifier;
import com.vmware.vim.binding.cis.license.LicenseUtilization;
import com.vmware.vim.binding.cis.license.management.AssetRegisterSpec;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpec;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpecByIdentifiers;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpecByIds;
import com.vmware.vim.binding.cis.license.management.AssetUpdateLicenseSpec;
import com.vmware.vim.binding.cis.license.management.AssetUpdateSpec;
import com.vmware.vim.binding.impl.cis.license.AssetIdentifierImpl;
import com.vmware.vim.binding.impl.cis.license.management.AssetSearchSpecByIdentifiersImpl;
import com.vmware.vim.binding.impl.cis.license.management.AssetSearchSpecByIdsImpl;

import java.net.URI;

public class AssetManagerImpl implements AssetManager {

   /**
    * Every operation in this class is delegated to this manager.
    */
   private final SystemManager _systemManager;

   public AssetManagerImpl(SystemManager systemManager) {
      _systemManager = systemManager;
   }

   @Override
   public URI registerAsset(AssetRegisterSpec assetRegisterSpec) throws ManagementException {
      URI assetId = _systemManager.registerAsset(assetRegisterSpec);
      return assetId;
   }

   @Override
   public Asset queryAsset(URI assetId) throws ManagementException {
      AssetSearchSpecByIds searchSpec = new AssetSearchSpecByIdsImpl();
      searchSpec.setAssetIds(new URI[] { assetId });

      Asset[] assets = _systemManager.searchAssets(searchSpec);

      Asset asset = null;
      if (!Util.isNullOrEmpty(assets)) {
         asset = assets[0];
      }

      return asset;
   }

   @Override
   public Asset queryAssetByInstanceId(String assetInstanceId, String assetScopeId)
      throws ManagementException {
      AssetIdentifier[] assetIdentifiers =
         new AssetIdentifier[] {new AssetIdentifierImpl(assetInstanceId, assetScopeId)};
      AssetSearchSpecByIdentifiers assetSearchSpec = new AssetSearchSpecByIdentifiersImpl();
      assetSearchSpec.setAssetIdentifiers(assetIdentifiers);

      Asset[] assets = _systemManager.searchAssets(assetSearchSpec);
      assert(assets != null && assets.length == 1);

      return assets[0];
   }

   @Override
   public Asset[] searchAssets(AssetSearchSpec assetSearchSpec) throws ManagementException {
      Asset[] assets = _systemManager.searchAssets(assetSearchSpec);
      return assets;
   }

   @Override
   public LicenseUtilization queryAssetLicenseUtilization(URI assetId)
         throws ManagementException {
      LicenseUtilization licenseUtilization =
            _systemManager.queryLicenseUtilizationByAssetId(assetId);
      return licenseUtilization;
   }

   @Override
   public void updateAsset(URI assetId,
         AssetUpdateSpec assetUpdateSpec) throws ManagementException {
      _systemManager.updateAsset(assetId, assetUpdateSpec);
   }

   @Override
   public void updateAssetLicense(AssetUpdateLicenseSpec assetUpdateLicenseSpec)
      throws ManagementException {
      // The single spec is wrapped in a one-element array because the SystemManager only offers
      // the batch form.
      _systemManager.updateAssetsLicense(new AssetUpdateLicenseSpec[] { assetUpdateLicenseSpec });
   }

   @Override
   public void unregisterAsset(URI assetId) throws ManagementException {
      // The single id is wrapped in a one-element array so that the batch unregister call can be
      // used.
      _systemManager.unregisterAssets(new URI[] { assetId });
   }
}
