/*
 * Decides whether the caller behind a request may act on an asset. Callers with the global license
 * administrator privilege always pass. For everyone else, the asset's owner service id is compared
 * with the caller through LicenseServiceAuthorizer. checkAndThrowIfNotAssetOwner turns a negative
 * answer into a logged SecurityError built by the fault factory.
 */
package com.vmware.cis.license.server.core.management.vmomi;

import com.vmware.cis.license.server.common.vmomi.authz.AuthorizationFaultFactory;
import com.vmware.vim.binding.cis.license.Asset;
import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.vmomi.server.Activation;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AssetOwnerAuthorizer {
   private static final Log _log = LogFactory.getLog(AssetOwnerAuthorizer.class);


   private final LicenseServiceAuthorizer _serviceAuthorizer;
   private final AuthorizationFaultFactory _authorizationFaultFactory;


   public AssetOwnerAuthorizer(
         LicenseServiceAuthorizer serviceAuthorizer,
         AuthorizationFaultFactory authorizationFaultFactory) {
      _serviceAuthorizer = serviceAuthorizer;
      _authorizationFaultFactory = authorizationFaultFactory;
   }


   public void checkAndThrowIfNotAssetOwner(Activation activation, Asset asset) {
      // The owner is read from the asset's info, so the asset must carry info. A null owner id
      // lets any non-null activation through.
      String assetOwnerId = asset.getInfo().getOwnerServiceId();
      boolean isAssetOwner = isAssetOwner(activation, assetOwnerId);

      if (isAssetOwner) {
         // All good
         return;
      }

      String message =
            String
                  .format(
                        "Authorization check failed: Current authenticated principal is not the owner of asset %s.",
                        asset.getId().toString());
      // The fault is created before logging, so the same object is logged as the cause and then
      // thrown.
      SecurityError fault = _authorizationFaultFactory.createSecurityFault(message);

      if (_log.isErrorEnabled()) {
         _log
               .error(
                     String
                           .format(
                                 "Asset owner mismatch for asset '%s'. " +
                                       "Authenticated user %s is not authorized to perform this operation since it is not the asset owner.",
                                 asset.getId().toString(),
                                 activation.getSession().getAuthData().getUser()),
                     fault);
      }
      throw fault;
   }

   public boolean isAssetOwner(Activation activation, String assetOwnerId) {
      // With no activation there is no session to check, so access is refused before any privilege
      // lookup.
      if (activation == null) {
         return false;
      }

      // The admin check comes first, so administrators never reach the owner comparison.
      if (_serviceAuthorizer.hasAdminPrivilege(activation)) {
         return true;
      }

      boolean isAssetOwner = true;

      // An asset without an owner id is accessible to any caller
      if (assetOwnerId != null) {
         isAssetOwner = _serviceAuthorizer.isOwner(activation, assetOwnerId);
      }

      if (isAssetOwner && _log.isInfoEnabled()) {
         _log.info("Asset owner access");
      }

      return isAssetOwner;
   }
}
