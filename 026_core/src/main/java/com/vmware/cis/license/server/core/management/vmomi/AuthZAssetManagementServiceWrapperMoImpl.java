/*
 * Wraps an asset management service and puts an owner check in front of the asynchronous update,
 * license update and unregister calls. Each of these looks up the asset and asks
 * AssetOwnerAuthorizer whether the caller behind the request future may act on it. Only then does
 * it forward to the wrapped service. If the caller is refused or the lookup fails, the error is
 * placed in the future and the call is not forwarded. The synchronous overloads forward directly,
 * with no check in this class.
 */
package com.vmware.cis.license.server.core.management.vmomi;

import com.vmware.cis.license.embedded.server.core.management.AssetManager;
import com.vmware.cis.license.embedded.server.core.management.exception.ManagementException;
import com.vmware.cis.license.embedded.server.core.management.exception.NotFoundException;
import com.vmware.cis.license.embedded.server.core.management.vmomi.BaseAssetManagementServiceWrapperMoImpl;
import com.vmware.cis.license.embedded.server.core.management.vmomi.LocalizeFaultUtil;
import com.vmware.cis.license.embedded.server.core.management.vmomi.EvdatixFaultUtil;
import com.vmware.vim.binding.cis.license.Asset;
import com.vmware.vim.binding.cis.license.fault.AlreadyExistsFault;
import com.vmware.vim.binding.cis.license.fault.AssignmentFault;
import com.vmware.vim.binding.cis.license.fault.NotFoundFault;
import com.vmware.vim.binding.cis.license.management.AssetManagementService;
import com.vmware.vim.binding.cis.license.management.AssetUpdateLicenseSpec;
import com.vmware.vim.binding.cis.license.management.AssetUpdateSpec;
import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.ServerFuture;

import java.net.URI;

public class AuthZAssetManagementServiceWrapperMoImpl extends
      BaseAssetManagementServiceWrapperMoImpl implements AssetManagementService {
   private final AssetManager _assetManager;
   private final AssetOwnerAuthorizer _assetOwnerAuthorizer;


   /**
    * ams goes to the base wrapper, which the super calls forward to. assetManager is used only to
    * read the asset for the owner check.
    */
   public AuthZAssetManagementServiceWrapperMoImpl(AssetManagementService ams,
         AssetManager assetManager, AssetOwnerAuthorizer assetOwnerAuthorizer) {
      super(ams);

      this._assetManager = assetManager;
      this._assetOwnerAuthorizer = assetOwnerAuthorizer;
   }

   @Override
   public void updateAsset(URI assetId, AssetUpdateSpec assetUpdateSpec) throws NotFoundFault {
      // Synchronous API
      super.updateAsset(assetId, assetUpdateSpec);
   }

   @Override
   public void updateAsset(URI assetId, AssetUpdateSpec assetUpdateSpec, Future<Void> result) {
      // If validation fails, the future already holds the exception, so nothing more is done here.
      if (validateAssetOwnerOrSetErrorInResult(assetId, result)) {
         super.updateAsset(assetId, assetUpdateSpec, result);
      }
   }

   @Override
   public void updateAssetLicense(URI assetId, AssetUpdateLicenseSpec assetUpdateLicenseSpec)
         throws NotFoundFault, AlreadyExistsFault, AssignmentFault {
      // Synchronous API
      super.updateAssetLicense(assetId, assetUpdateLicenseSpec);
   }

   @Override
   public void updateAssetLicense(URI assetId, AssetUpdateLicenseSpec assetUpdateLicenseSpec,
         Future<Void> result) {
      if (validateAssetOwnerOrSetErrorInResult(assetId, result)) {
         super.updateAssetLicense(assetId, assetUpdateLicenseSpec, result);
      }
   }

   @Override
   public void unregisterAsset(URI assetId) throws NotFoundFault {
      // Synchronous API
      super.unregisterAsset(assetId);
   }

   @Override
   public void unregisterAsset(URI assetId, Future<Void> result) {
      if (validateAssetOwnerOrSetErrorInResult(assetId, result)) {
         super.unregisterAsset(assetId, result);
      }
   }

   /**
    * Returns true to forward the call, and false once result has been completed with an error. A
    * missing asset is deliberately forwarded so that the wrapped service reports it.
    */
   private boolean validateAssetOwnerOrSetErrorInResult(URI assetId, Future<?> result) {
      Asset asset = null;

      try {
         // Reads the current asset to learn its owner id before any change is made.
         asset = _assetManager.queryAsset(assetId);
      } catch (NotFoundException e) {
         // Query against a non existent asset. Return true, so that the call can proceed
         // on super/next object in the chain which would eventually return NotFoundFault.
         return true;
      } catch (ManagementException e) {
         // The error is turned into a EVDATIX fault that names "assetId" as the argument involved,
         // and it is localized before being returned.
         Exception fault = EvdatixFaultUtil.createFault(e, new String[] { "assetId" });
         // The fault is localized before it is stored, so the caller receives the localized form.
         LocalizeFaultUtil.localizeFault(fault, e, false);
         result.setException(fault);
         return false;
      }

      return validateAssetOwnerOrSetErrorInResult(asset, result);
   }

   private boolean validateAssetOwnerOrSetErrorInResult(Asset asset, Future<?> result) {
      // The caller's identity comes from the request future, not from any argument.
      Activation activation = getActivation(result);

      try {
         // A SecurityError from the authorizer is the refusal signal. It is not rethrown but
         // stored in the future, and false stops the forward.
         _assetOwnerAuthorizer.checkAndThrowIfNotAssetOwner(activation, asset);
         return true;
      } catch (SecurityError e) {
         // Caller is not an owner, hence return error in result
         result.setException(e);
         return false;
      }
   }

   private static Activation getActivation(Future<?> future) {
      // The cast assumes the future comes from the server framework; any other Future type throws
      // ClassCastException here.
      return ((ServerFuture<?>) future).getActivation();
   }
}
