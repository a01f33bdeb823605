/*
 * Decorator over an AssetManagementService: each method, blocking or Future-based, calls the same
 * method on the delegate given at construction with the same arguments, returning its result and
 * letting its exceptions through. Because every operation has two overloads, a subclass that adds
 * a step must override both, or the other overload forwards without it.
 */
package com.vmware.cis.license.embedded.server.core.management.vmomi;

import com.vmware.vim.binding.cis.license.Asset;
import com.vmware.vim.binding.cis.license.AssetIdentifier;
import com.vmware.vim.binding.cis.license.LicenseUtilization;
import com.vmware.vim.binding.cis.license.management.AssetManagementService;
import com.vmware.vim.binding.cis.license.management.AssetRegisterSpec;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpec;
import com.vmware.vim.binding.cis.license.management.AssetUpdateLicenseSpec;
import com.vmware.vim.binding.cis.license.management.AssetUpdateSpec;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.core.Future;

import java.net.URI;

/**
 * Passes every asset management call on to the wrapped service. Wrappers that add a concern
 * (authorization) extend it and override only the calls they change.
 */
public class BaseAssetManagementServiceWrapperMoImpl implements AssetManagementService {

   /**
    * Set once by the constructor and not checked for null; every call below uses it.
    */
   private final AssetManagementService _ams;

   public BaseAssetManagementServiceWrapperMoImpl(AssetManagementService delegate) {
      _ams = delegate;
   }

   @Override
   public URI registerAsset(AssetRegisterSpec assetRegisterSpec) {
      return _ams.registerAsset(assetRegisterSpec);
   }

   /**
    * The Future form passes the caller's Future straight on; the delegate completes it, and this
    * method returns whenever the delegate call returns.
    */
   @Override
   public void registerAsset(AssetRegisterSpec assetRegisterSpec, Future<URI> result) {
      _ams.registerAsset(assetRegisterSpec, result);
   }

   /**
    * Lookups by id, by identifier and by spec go to separate delegate methods; the URI is not
    * parsed or checked here.
    */
   @Override
   public Asset searchAsset(URI assetId) {
      return _ams.searchAsset(assetId);
   }

   @Override
   public void searchAsset(URI assetId, Future<Asset> result) {
      _ams.searchAsset(assetId, result);
   }

   @Override
   public Asset searchAssetByIdentifier(AssetIdentifier assetIdentifier) {
      return _ams.searchAssetByIdentifier(assetIdentifier);
   }

   @Override
   public void searchAssetByIdentifier(AssetIdentifier assetIdentifier, Future<Asset> result) {
      _ams.searchAssetByIdentifier(assetIdentifier, result);
   }

   @Override
   public Asset[] searchAssets(AssetSearchSpec assetSearchSpec) {
      return _ams.searchAssets(assetSearchSpec);
   }

   @Override
   public void searchAssets(AssetSearchSpec assetSearchSpec, Future<Asset[]> result) {
      _ams.searchAssets(assetSearchSpec, result);
   }

   /**
    * The utilization object is the delegate's own, handed back without copying.
    */
   @Override
   public LicenseUtilization queryAssetLicenseUtilization(URI assetId) {
      return _ams.queryAssetLicenseUtilization(assetId);
   }

   @Override
   public void queryAssetLicenseUtilization(URI assetId, Future<LicenseUtilization> result) {
      _ams.queryAssetLicenseUtilization(assetId, result);
   }

   /**
    * Updates return nothing; failures reach the caller only as exceptions from the delegate.
    */
   @Override
   public void updateAsset(URI assetId, AssetUpdateSpec assetUpdateSpec) {
      _ams.updateAsset(assetId, assetUpdateSpec);
   }

   @Override
   public void updateAsset(URI assetId, AssetUpdateSpec assetUpdateSpec, Future<Void> result) {
      _ams.updateAsset(assetId, assetUpdateSpec, result);
   }

   @Override
   public void updateAssetLicense(URI assetId, AssetUpdateLicenseSpec assetUpdateLicenseSpec) {
      _ams.updateAssetLicense(assetId, assetUpdateLicenseSpec);
   }

   @Override
   public void updateAssetLicense(URI assetId, AssetUpdateLicenseSpec assetUpdateLicenseSpec, Future<Void> result) {
      _ams.updateAssetLicense(assetId, assetUpdateLicenseSpec, result);
   }

   @Override
   public void unregisterAsset(URI assetId) {
      _ams.unregisterAsset(assetId);
   }

   @Override
   public void unregisterAsset(URI assetId, Future<Void> result) {
      _ams.unregisterAsset(assetId, result);
   }

   /**
    * The delegate's reference, not one of this wrapper's own.
    */
   @Override
   public ManagedObjectReference _getRef() {
      return _ams._getRef();
   }
}
